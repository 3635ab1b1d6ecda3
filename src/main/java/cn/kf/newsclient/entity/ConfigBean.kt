/*
 * Groups nine settings, each typed as SetBean, into one data class whose read-only properties have
 * no defaults, so every one must be supplied at construction.
 */
package cn.kf.newsclient.entity

data class ConfigBean(val siteId: SetBean,
                      val guideImgJsonLink: SetBean,
                      val advImgJsonLink: SetBean,
                      val tipoffCatalogID: SetBean,
                      val question: SetBean,
                      val privacyPolicy: SetBean,
                      val agreement: SetBean,
                      val destroyPolicy: SetBean,
                      val inviteUrl: SetBean)
