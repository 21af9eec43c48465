/*
 * Checks that BasePackageList returns exactly three packages in a fixed order, constants, file
 * system and permissions, builds new package objects on each call, and returns a list that rejects
 * additions.
 */
package com.valvotra.generated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import expo.modules.constants.ConstantsPackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.permissions.PermissionsPackage;

import org.junit.Test;
import org.unimodules.core.interfaces.Package;

import java.util.List;

public class BasePackageListTest {

    @Test
    public void listsNewConstantsFileSystemAndPermissionsPackagesInAFixedSizeList() {
        List<Package> packages = new BasePackageList().getPackageList();

        assertEquals(3, packages.size());
        assertTrue(packages.get(0) instanceof ConstantsPackage);
        assertTrue(packages.get(1) instanceof FileSystemPackage);
        assertTrue(packages.get(2) instanceof PermissionsPackage);
        // assertNotSame shows that a second call builds new package objects instead of returning
        // shared ones.
        assertNotSame(packages.get(0), new BasePackageList().getPackageList().get(0));
        // Adding an element throws UnsupportedOperationException, which shows that the returned
        // list cannot grow.
        assertThrows(UnsupportedOperationException.class, () -> packages.add(new ConstantsPackage()));
    }
}
