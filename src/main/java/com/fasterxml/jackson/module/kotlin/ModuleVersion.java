package com.fasterxml.jackson.module.kotlin;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.util.VersionUtil;

/**
 * Helper class used to expose version of this module.
 */
public final class ModuleVersion
{
    /**
     * Parsed once at class load; the group and artifact strings identify this module's version.
     */
    public static final Version VERSION = VersionUtil.parseVersion("2.12.5", "com.fasterxml.jackson.module", "jackson-module-kotlin");
}
