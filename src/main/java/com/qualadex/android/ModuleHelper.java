/*
 * Tells whether a Module is enabled by looking up its enum name in a comma-separated list,
 * ignoring whitespace around the commas.
 */
package com.qualadex.android;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

public class ModuleHelper {
  // region Enums

  public enum Module {
    fdb,
    test
  }

  // endregion

  public static boolean isSupported(@NonNull Module module) {
    List<String> supportedModules = Arrays.asList(""
        .split("\\s*,\\s*"));

    return supportedModules.contains(module.name());
  }
}
