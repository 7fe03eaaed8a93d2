// Stand-in for Nammu, which is not served here: told whether a runtime permission asked for was granted.
package pl.tajchert.nammu;

public interface PermissionCallback {
    void permissionGranted();

    void permissionRefused();
}
