// Stand-in for the TakePhoto library (camera and gallery; not served): asked for the permission state before each pick.
package org.devio.takephoto.permission;

import org.devio.takephoto.model.InvokeParam;

public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam param);
}
