package com.synerex.mobile.remotecontrol;

public interface K9AccountReceptor {
    /**
     * Callback that receives account uuids and descriptions as two arrays.
     */
    void accounts(String[] uuids, String[] descriptions);
}
