/*
 * Generic presenter base holding a view of some BaseView subtype.
 */
package com.melriro.telematics.base.b;

import com.melriro.telematics.base.c.BaseView;

public class BasePresenter<ViewType extends BaseView> {

    protected ViewType view;

}
