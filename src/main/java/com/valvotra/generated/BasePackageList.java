/*
 * Builds the list of module packages to register (constants, file system, permissions), creating
 * new instances on every call.
 */
package com.valvotra.generated;

import expo.modules.constants.ConstantsPackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.permissions.PermissionsPackage;

import org.unimodules.core.interfaces.Package;

import java.util.Arrays;
import java.util.List;

public class BasePackageList {
  public List<Package> getPackageList() {
    // The returned fixed-size list rejects add and remove.
    return Arrays.<Package>asList(
         new ConstantsPackage(),
         new FileSystemPackage(),
         new PermissionsPackage()    );
  }
}
