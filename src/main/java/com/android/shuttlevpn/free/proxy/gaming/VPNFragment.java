/*
 * Base for screens that redraw themselves for connected and disconnected states.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import androidx.fragment.app.Fragment;

public abstract class VPNFragment extends Fragment{
    public abstract void setConnected();
    public abstract void setDisconnected();

}
