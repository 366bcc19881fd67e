/*
 * Agreement kinds, each a pair of string resource ids: title and text.
 */
package com.elmemex.base

import com.elmemex.cleaning.R

/**
 * 协议种类：标题和正文
 */
enum class AgreementType(val title: Int, val content: Int) {
    fuwu(R.string.userAgreement, R.string.userAgreementText)
}
