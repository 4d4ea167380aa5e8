package com.hk1949.anycare.utils;

import android.content.Context;

import com.hk1949.anycare.factory.ToastFactory;

public class ToastUtil {

    public static void showToast(Context context, String msg) {
        ToastFactory.showToast(context, msg);
    }
}
