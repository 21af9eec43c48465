// Stand-in for the Expo host's PermissionsPackage; the React Native/Expo host is not rebuilt here.
package expo.modules.permissions;

import org.unimodules.core.interfaces.Package;

public class PermissionsPackage implements Package {
}
