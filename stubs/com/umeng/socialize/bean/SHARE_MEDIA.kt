// Stand-in for Umeng's sign-in SDK (see UMShareAPI.kt).
package com.umeng.socialize.bean

/**
 * Only two platforms here; Umeng's enum lists many more.
 */
enum class SHARE_MEDIA { QQ, WEIXIN }
