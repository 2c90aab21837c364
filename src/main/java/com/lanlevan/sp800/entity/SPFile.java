/*
 * Extends the Novatek file list so that, right after parsing, Simple XML's commit hook gives every
 * listed file the Sphere800's host for building its URLs.
 */
package com.lanlevan.sp800.entity;

import com.lanlevan.sp800.protocol.Sp800Protocol;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

/**
 * The camera's file list, in the Novatek cameras' shape; its files are served from the
 * Sphere800's web root.
 */
@Root(name = "LIST", strict = false)
public class SPFile extends com.lanlevan.novatek.entity.SPFile {

    @Commit
    private void setHosts() {
        for (File file : getFiles()) {
            file.setHost(Sp800Protocol.HOST_URL);
        }
    }
}
