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
    static final Flag<Boolean> ENABLED = FlagSettings.FACTORY.createBoolean("enabled_flag.enabled", true);

    @Override
    public EnabledFlag get() {
        return ENABLED::get;
    }
}

final class EnabledFlagFactoryB implements InstanceFactory<EnabledFlagB> {
    static final Flag<Boolean> ENABLED = FlagSettings.FACTORY.createBoolean("enabled_flag_b.enabled", false);

    @Override
    public EnabledFlagB get() {
        return ENABLED::get;
    }
}

/** The four gate flags, answered as either gate interface. */
final class GateFlagValues implements GateFlags, GateFlagsB {
    private final Flag<Boolean> enabled;
    private final Flag<Boolean> allowed;
    private final Flag<Boolean> required;
    private final Flag<Boolean> visible;

    GateFlagValues(Flag<Boolean> enabled, Flag<Boolean> allowed, Flag<Boolean> required, Flag<Boolean> visible) {
        this.enabled = enabled;
        this.allowed = allowed;
        this.required = required;
        this.visible = visible;
    }

    public boolean enable() {
        return enabled.get();
    }

    public boolean isEnabled() {
        return enabled.get();
    }

    public boolean isAllowed() {
        return allowed.get();
    }

    public boolean isRequired() {
        return required.get();
    }

    public boolean isVisible() {
        return visible.get();
    }
}

final class GateFlagsFactory implements InstanceFactory<GateFlags> {
    static final Flag<Boolean> ENABLE = FlagSettings.FACTORY.createBoolean("gate.enable", true);
    static final Flag<Boolean> ALLOWED = FlagSettings.FACTORY.createBoolean("gate.allowed", true);
    static final Flag<Boolean> REQUIRED = FlagSettings.FACTORY.createBoolean("gate.required", false);
    static final Flag<Boolean> VISIBLE = FlagSettings.FACTORY.createBoolean("gate.visible", true);

    @Override
    public GateFlags get() {
        return new GateFlagValues(ENABLE, ALLOWED, REQUIRED, VISIBLE);
    }
}

final class GateFlagsFactoryB implements InstanceFactory<GateFlagsB> {
    static final Flag<Boolean> ENABLED = FlagSettings.FACTORY.createBoolean("gate_b.enabled", false);
    static final Flag<Boolean> ALLOWED = FlagSettings.FACTORY.createBoolean("gate_b.allowed", true);
    static final Flag<Boolean> REQUIRED = FlagSettings.FACTORY.createBoolean("gate_b.required", true);
    static final Flag<Boolean> VISIBLE = FlagSettings.FACTORY.createBoolean("gate_b.visible", false);

    @Override
    public GateFlagsB get() {
        return new GateFlagValues(ENABLED, ALLOWED, REQUIRED, VISIBLE);
    }
}

final class ExperimentFlagsImpl implements ExperimentFlags {
    static final Flag<Boolean> ENABLED = FlagSettings.FACTORY.createBoolean("experiment.enabled", false);

    @Override
    public boolean isEnabled() {
        return ENABLED.get();
    }
}

final class FeatureFlagsImpl implements FeatureFlags {
    static final Flag<Boolean> ENABLED = FlagSettings.FACTORY.createBoolean("feature.enabled", true);

    @Override
    public boolean isEnabled() {
        return ENABLED.get();
    }
}
