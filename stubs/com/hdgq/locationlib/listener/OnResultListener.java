package com.hdgq.locationlib.listener;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.List;

/**
 * A stand-in for the freight-monitoring SDK (the government server): the answer to a call.
 */
public interface OnResultListener {
    void onSuccess(List<ShippingNoteInfo> orders);

    void onFailure(String code, String message);
}
