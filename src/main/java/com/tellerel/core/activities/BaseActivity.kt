/*
 * An open Activity base for the app's screens; RegisterActivity and LoginActivity extend it with
 * empty bodies.
 */
package com.tellerel.core.activities

import android.app.Activity

open class BaseActivity : Activity()

class RegisterActivity : BaseActivity()

class LoginActivity : BaseActivity()
