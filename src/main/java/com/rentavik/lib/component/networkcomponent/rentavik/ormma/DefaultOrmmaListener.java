/*
 * Default policy for an ORMMA ad's requests: expanding and closing are allowed, and hide and show
 * need no action. Subclasses override a method to veto an expand or close or to react to hide and
 * show.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.ormma;

/**
 * Receives the ORMMA ad's requests. The default allows expanding and closing and ignores hide and
 * show.
 */
public class DefaultOrmmaListener {

    /** Returns true to let the ad expand. */
    public boolean onExpand() {
        return true;
    }

    /** Returns true to let the expanded ad close. */
    public boolean onExpandClose() {
        return true;
    }

    public void onHide() {
    }

    public void onShow() {
    }
}
