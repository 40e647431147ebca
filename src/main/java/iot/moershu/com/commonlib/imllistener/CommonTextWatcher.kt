/*
 * Implements all three text watcher callbacks as empty, so subclasses override only the ones they
 * need.
 */
package iot.moershu.com.commonlib.imllistener

import android.text.Editable
import android.text.TextWatcher

open class CommonTextWatcher : TextWatcher {

    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

}
