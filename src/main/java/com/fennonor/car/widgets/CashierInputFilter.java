/*
 * Filters money input so that only digits and one decimal point get through. It allows no leading
 * point, no digit after a lone leading zero, no typing past the second decimal place, and no value
 * above Integer.MAX_VALUE.
 */
package com.fennonor.car.widgets;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CashierInputFilter implements InputFilter {

    Pattern mPattern;
    private static final String POINTER = ".";
    private static final String ZERO = "0";
    private static final int POINTER_LENGTH = 2;

    private static final int MAX_VALUE = Integer.MAX_VALUE;

    public CashierInputFilter() {
        mPattern = Pattern.compile("([0-9]|\\.)*");
    }


    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        String sourceText = source.toString();
        String destText = dest.toString();

        //验证删除等按键
        if (TextUtils.isEmpty(sourceText)) {
            // Deletions arrive with an empty source, and returning empty leaves them as they are.
            return "";
        }

        //验证非数字或者小数点的情况
        Matcher matcher = mPattern.matcher(source);

        if(destText.contains(POINTER)){
            if (!matcher.matches()) {
                return "";
            }else{
                if(sourceText.contains(POINTER)){  //已经存在小数点的情况下，不能再输入小数点
                    return "";
                }
                //验证小数位精度是否正确
                int index = destText.indexOf(POINTER);
                int length = dend-index;
                if (length > POINTER_LENGTH) {
                    // Returning the replaced span of dest cancels the edit. In "12.34" the point
                    // is at index 2, so typing at the end gives dend 5, and 5-2=3 > 2.
                    return dest.subSequence(dstart, dend);
                }
            }
        }else{
            if (!matcher.matches()) {
                return "";
            }else if(POINTER.equals(source.toString()) && TextUtils.isEmpty(destText)){
                //首位不能输入小数点
                return "";
            }else if(!POINTER.equals(source.toString()) && ZERO.equals(destText)){
                //首位为0时只能接着输入小数点
                return "";
            }
        }

        // Tests dest with the source appended to its end, not inserted at dstart.
        if(Double.parseDouble(destText + sourceText) > MAX_VALUE) {
            return dest.subSequence(dstart, dend);
        }

        return sourceText;
    }
}
