// Stand-in for the Expo host's FileSystemPackage; the React Native/Expo host is not rebuilt here.
package expo.modules.filesystem;

import org.unimodules.core.interfaces.Package;

public class FileSystemPackage implements Package {
}
