/*
 * Offers v, d, i, w and e logging calls that take a tag and message and discard both.
 */
package com.dorletec.kbap

/**
 * 로그 출력은 비활성화되어 있음
 */
object KBAPLog {

    fun v(tag: String?, msg: String?) {
    }

    fun d(tag: String?, msg: String?) {
    }

    fun i(tag: String?, msg: String?) {
    }

    fun w(tag: String?, msg: String?) {
    }

    fun e(tag: String?, msg: String?) {
    }
}
