package com.melriro.telematics.utils;

import android.widget.Button;

public class ButtonStateHelper
{
    /**
     * Enables or disables a button by means of the button's enabled flag and visually
     * by reducing its alpha value.
     * @param button The button on which to operate.
     * @param enable true to enable the button or false to disable it.
     */
    public static void setEnabledWithAlpha(Button button, boolean enable)
    {
        if (button != null)
        {
            if (enable)
            {
                button.setAlpha(1f);
            }
            else
            {
                button.setAlpha(0.4f);
            }
            // A null button is ignored; alpha and the enabled flag always change together.
            button.setEnabled(enable);
        }
    }

}
