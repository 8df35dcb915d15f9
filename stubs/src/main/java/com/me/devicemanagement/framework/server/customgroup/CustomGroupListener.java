/* Stands in for the host: a listener the host calls on custom group changes. */
package com.me.devicemanagement.framework.server.customgroup;

public interface CustomGroupListener {
    void customGroupAdded(CustomGroupEvent customGroupEvent);

    void customGroupDeleted(CustomGroupEvent customGroupEvent);

    void customGroupModified(CustomGroupEvent customGroupEvent);
}
