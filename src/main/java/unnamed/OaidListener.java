/*
 * Receives the result of the OAID lookup and stores it in the given preferences. The support flag
 * is written every time; the OAID is written only when support is reported and a supplier is
 * present.
 */
package unnamed;

import android.content.SharedPreferences;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.libVigame.VigameLog;

public final class OaidListener implements IIdentifierListener {

    private final SharedPreferences prefs;

    public OaidListener(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void OnSupport(boolean supported, IdSupplier idSupplier) {
        VigameLog.d("VigameLoader", "onCreate   OnSupport b = " + supported);

        SharedPreferences.Editor edit = prefs.edit();
        // When the lookup reports no support or gives no supplier, any previously stored oaid
        // value stays as it was.
        if (supported) {
            if (idSupplier != null) {
                VigameLog.d("VigameLoader", "onCreate   getOAID = " + idSupplier.getOAID());
                edit.putString("oaid", idSupplier.getOAID());
            }
        }
        edit.putBoolean("support_oaid", supported);
        edit.apply();
    }
}
