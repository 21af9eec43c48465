// Stand-in for the Expo host's ConstantsPackage; the React Native/Expo host is not rebuilt here.
package expo.modules.constants;

import org.unimodules.core.interfaces.Package;

public class ConstantsPackage implements Package {
}
