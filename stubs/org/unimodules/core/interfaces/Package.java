// Stand-in for the Expo unimodules host's package interface; the React Native/Expo host is not rebuilt here.
package org.unimodules.core.interfaces;

public interface Package {
}
