/*
 * Stand-ins for the library flag interfaces that the holders in unnamed serve, with the
 * implementations and factories they create. Each answers the flags it declares.
 */
package unnamed;

interface EnabledFlag {
    boolean isEnabled();
}

interface EnabledFlagB {
    boolean isEnabled();
}

interface GateFlags {
    boolean enable();

    boolean isAllowed();

    boolean isRequired();

    boolean isVisible();
}

interface GateFlagsB {
    boolean isEnabled();

    boolean isAllowed();

    boolean isRequired();

    boolean isVisible();
}

interface ExperimentFlags {
    boolean isEnabled();
}

interface FeatureFlags {
    boolean isEnabled();
}

interface FileLockFlags {
    boolean isFileLockStateCheckEnabled();
}

final class EnabledFlagFactory implements InstanceFactory<EnabledFlag> {
    static final Flag<Boolean> ENABLED = Settings2.FACTORY.createBoolean("enabled_flag.enabled", true);

    @Override
    public EnabledFlag get() {
        return ENABLED::get;
    }
}

final class EnabledFlagFactoryB implements InstanceFactory<EnabledFlagB> {
    static final Flag<Boolean> ENABLED = Settings2.FACTORY.createBoolean("enabled_flag_b.enabled", false);

    @Override
    public EnabledFlagB get() {
        return ENABLED::get;
    }
}

final class GateFlagsFactory implements InstanceFactory<GateFlags> {
    static final Flag<Boolean> ENABLE = Settings2.FACTORY.createBoolean("gate.enable", true);
    static final Flag<Boolean> ALLOWED = Settings2.FACTORY.createBoolean("gate.allowed", true);
    static final Flag<Boolean> REQUIRED = Settings2.FACTORY.createBoolean("gate.required", false);
    static final Flag<Boolean> VISIBLE = Settings2.FACTORY.createBoolean("gate.visible", true);

    @Override
    public GateFlags get() {
        return new GateFlags() {
            public boolean enable() {
                return ENABLE.get();
            }

            public boolean isAllowed() {
                return ALLOWED.get();
            }

            public boolean isRequired() {
                return REQUIRED.get();
            }

            public boolean isVisible() {
                return VISIBLE.get();
            }
        };
    }
}

final class GateFlagsFactoryB implements InstanceFactory<GateFlagsB> {
    static final Flag<Boolean> ENABLED = Settings2.FACTORY.createBoolean("gate_b.enabled", false);
    static final Flag<Boolean> ALLOWED = Settings2.FACTORY.createBoolean("gate_b.allowed", true);
    static final Flag<Boolean> REQUIRED = Settings2.FACTORY.createBoolean("gate_b.required", true);
    static final Flag<Boolean> VISIBLE = Settings2.FACTORY.createBoolean("gate_b.visible", false);

    @Override
    public GateFlagsB get() {
        return new GateFlagsB() {
            public boolean isEnabled() {
                return ENABLED.get();
            }

            public boolean isAllowed() {
                return ALLOWED.get();
            }

            public boolean isRequired() {
                return REQUIRED.get();
            }

            public boolean isVisible() {
                return VISIBLE.get();
            }
        };
    }
}

final class ExperimentFlagsImpl implements ExperimentFlags {
    static final Flag<Boolean> ENABLED = Settings2.FACTORY.createBoolean("experiment.enabled", false);

    @Override
    public boolean isEnabled() {
        return ENABLED.get();
    }
}

final class FeatureFlagsImpl implements FeatureFlags {
    static final Flag<Boolean> ENABLED = Settings2.FACTORY.createBoolean("feature.enabled", true);

    @Override
    public boolean isEnabled() {
        return FeatureFlagsImpl.ENABLED.get();
    }
}
