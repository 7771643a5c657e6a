package com.brinovel.libwechat;

public final class R {
    private R(){};
}
