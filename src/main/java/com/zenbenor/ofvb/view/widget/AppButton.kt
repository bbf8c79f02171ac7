/*
 * A Button that remembers where its text and hint came from, so it can show them again after a
 * language change. The init block scans the raw XML attributes and, when text or hint is a
 * resource reference written as "@" plus digits, keeps the number as an id. Each setter records
 * one source of text: a string id, a string-array id with an index, or no id for literal text.
 * reLoadLanguage then sets the text again from that source, trying the string id before the array.
 */
package com.zenbenor.ofvb.view.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.Button

class AppButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : Button(context, attrs, defStyleAttr), LanguageChangeView {

    private var arrResId: Int = 0

    private var arrResIndex: Int = 0

    private var resId: Int = 0

    private var hintResId: Int = 0

    init {
        if (attrs != null) {
            for (i in 0 until attrs.attributeCount) {
                if ("text" == attrs.getAttributeName(i)) {
                    val textStr = attrs.getAttributeValue(i)
                    if (!TextUtils.isEmpty(textStr) && textStr.startsWith("@") && textStr.length >= 2) {
                        // substring(1) drops the leading "@", so "@123" becomes the int 123.
                        resId = Integer.parseInt(textStr.substring(1, textStr.length))
                    }
                } else if ("hint" == attrs.getAttributeName(i)) {
                    val hintStr = attrs.getAttributeValue(i)
                    if (!TextUtils.isEmpty(hintStr) && hintStr.startsWith("@") && hintStr.length >= 2) {
                        hintResId = Integer.parseInt(hintStr.substring(1, hintStr.length))
                    }
                }
            }
        }

    }

    override fun setTextById(strId: Int) {
        // Keeping the id lets reLoadLanguage resolve it again later; arrResId may stay set, but
        // resId is checked first.
        resId = strId
        setText(strId)
    }

    override fun setTextWithString(text: String) {
        // Clearing both ids keeps reLoadLanguage from replacing this literal text with an earlier
        // resource or array item.
        resId = 0
        arrResId = 0
        setText(text)
    }

    override fun setTextByArrayAndArrIndex(arrId: Int, arrIndex: Int) {
        // resId would take priority in reLoadLanguage: clear it.
        resId = 0
        arrResId = arrId
        arrResIndex = arrIndex
        val textArr = context.resources.getStringArray(arrId)
        setText(textArr[arrIndex])
    }

    /**
     * Zero means unset, so the string id wins over the array. The hint reloads separately. Any
     * exception, such as a bad array index, is printed and swallowed, and the view keeps its
     * current text.
     */
    override fun reLoadLanguage() {
        try {
            if (resId > 0) {
                setText(resId)
            } else if (arrResId > 0) {
                val textArr = context.resources.getStringArray(arrResId)
                setText(textArr[arrResIndex])
            }
            if (hintResId > 0) {
                setHint(hintResId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
