package unnamed;

import com.alnolix.export.PCLIAE87;

/**
 * A client of the engine, told when the engine service is bound.
 */
public interface ConnectionListener extends Connection<PCLIAE87> {
    /**
     * Called with the engine instance once its service is bound.
     */
    void onServiceConnected(PCLIAE87 service);
}
