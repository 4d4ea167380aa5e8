/*
 * Opens the product orders screen with its title and extras.
 */
package com.hk1949.anycare.product;

import com.hk1949.anycare.base.PlainScreenActivity;

public class NewProductOrderManager extends PlainScreenActivity {
    public NewProductOrderManager() {
        super("商品订单");
    }
}
