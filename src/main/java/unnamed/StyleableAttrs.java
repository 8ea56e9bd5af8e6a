package unnamed;

import com.alnolix.coopersystem.R;

/**
 * Styleable attributes used by the engine's views.
 */
public final class StyleableAttrs {
    /**
     * Each index below is a position in the CoreSignatureView array. It is valid only for
     * attributes obtained with that same array.
     */
    public static final int[] CoreSignatureView = R.styleable.CoreSignatureView;
    public static final int CoreSignatureView_pay_signature_descriptor = R.styleable.CoreSignatureView_pay_signature_descriptor;
    public static final int CoreSignatureView_signature_info = R.styleable.CoreSignatureView_signature_info;
    public static final int CoreSignatureView_signature_clear_btn_text = R.styleable.CoreSignatureView_signature_clear_btn_text;
    public static final int CoreSignatureView_signature_clear_btn_bg = R.styleable.CoreSignatureView_signature_clear_btn_bg;
    public static final int CoreSignatureView_signature_next_btn_text = R.styleable.CoreSignatureView_signature_next_btn_text;
    public static final int CoreSignatureView_signature_next_btn_bg = R.styleable.CoreSignatureView_signature_next_btn_bg;
    public static final int CoreSignatureView_signature_ticket = R.styleable.CoreSignatureView_signature_ticket;
    public static final int CoreSignatureView_signature_color = R.styleable.CoreSignatureView_signature_color;

    /**
     * No instances: only the constants are used.
     */
    private StyleableAttrs() {
    }
}
