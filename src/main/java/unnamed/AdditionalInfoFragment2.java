/*
 * Shows a form of ten labelled text inputs, each visible and required only when its matching
 * AppPreferences option flag (isOp1Check through isOp10Check) is on. onCreateView inflates the
 * layout, sets the screen title and the labels, keeps the ten inputs in public fields and hides
 * both label and input for every disabled option. validateInputs must run only after onCreateView
 * has filled those fields. It checks the enabled inputs and, when none is empty, stores all ten
 * texts in AppPreferences slots 1 to 10.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alnolix.coopersystem.R;

public class AdditionalInfoFragment2 extends Fragment {
	
	public static AdditionalInfoFragment2 newInstance() {
		AdditionalInfoFragment2 fragment = new AdditionalInfoFragment2();
        return fragment;
    }
	
	
	/**
	 * These stay null until onCreateView runs. The Nth field listed here is the one validateInputs
	 * checks against option N and saves into slot N.
	 */
	public EditText mCliente;
	public EditText mPos;
	public EditText mServer;
	public EditText mTrr1;
	public EditText mTrr2;
    public EditText mConto;
    public EditText mBiglietto;
    public EditText mTrasferta;
    public EditText mPassword;
    public EditText mEmail;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
		  
		  // newInstance sets no arguments bundle, so getArguments() returns null for fragments
		  // built that way. The resulting exception is caught and printed instead of ending
		  // onCreate.
		  try{
			  getArguments().getString("barValue");
		  }catch(Exception e){
			  e.printStackTrace();
		  }
	}
	
	
	/**
	 * Returns true when every enabled input has text; the input of a disabled option is never
	 * checked, even if empty. All ten checks run rather than stopping at the first failure, and
	 * only the combined result counts. Example: with options 1 and 3 on, an empty mServer gives
	 * false and nothing is saved; once it has text the result is true.
	 */
	public boolean validateInputs() {
		boolean checkOK = true;
		
		if (AppPreferences.isOp1Check() && 
				String.valueOf(mCliente.getText()).length() == 0) {
			checkOK = false;
		}
		
		if (AppPreferences.isOp2Check() && 
				String.valueOf(mPos.getText()).length() == 0) {
			checkOK = false;
		}
		
		if (AppPreferences.isOp3Check() && 
				String.valueOf(mServer.getText()).length() == 0) {
			checkOK = false;
		}
		
		if (AppPreferences.isOp4Check() && 
				String.valueOf(mTrr1.getText()).length() == 0) {
			checkOK = false;
		}
		
		if (AppPreferences.isOp5Check() && 
				String.valueOf(mTrr2.getText()).length() == 0) {
			checkOK = false;
		}
		
		if (AppPreferences.isOp6Check() && 
				String.valueOf(mConto.getText()).length() == 0) {
			checkOK = false;
		}
		
		if (AppPreferences.isOp7Check() && 
				String.valueOf(mBiglietto.getText()).length() == 0) {
			checkOK = false;
		}
		
		if (AppPreferences.isOp8Check() && 
				String.valueOf(mTrasferta.getText()).length() == 0) {
			checkOK = false;
		}
		
		if (AppPreferences.isOp9Check() && 
				String.valueOf(mPassword.getText()).length() == 0) {
			checkOK = false;
		}
		
		if (AppPreferences.isOp10Check() && 
				String.valueOf(mEmail.getText()).length() == 0) {
			checkOK = false;
		}

		
		// On success the voucher status becomes "1" and all ten slots are overwritten. This
		// includes the slots of hidden inputs, which receive whatever text those inputs hold.
		if (checkOK) {
			AppPreferences.voucherStatus = "1";
			
			mCliente.getText().toString();
			
			
			// Save the values in their slots
			AppPreferences.setSlotValue(1, mCliente.getText().toString());
			AppPreferences.setSlotValue(2, mPos.getText().toString());
			AppPreferences.setSlotValue(3, mServer.getText().toString());
			AppPreferences.setSlotValue(4, mTrr1.getText().toString());
			AppPreferences.setSlotValue(5, mTrr2.getText().toString());
			AppPreferences.setSlotValue(6, mConto.getText().toString());
			AppPreferences.setSlotValue(7, mBiglietto.getText().toString());
			AppPreferences.setSlotValue(8, mTrasferta.getText().toString());
			AppPreferences.setSlotValue(9, mPassword.getText().toString());
			AppPreferences.setSlotValue(10, mEmail.getText().toString());
			
		}
		
		return checkOK;
	}

	/**
	 * Inflating with a null root means the layout params of the XML root are not resolved against
	 * container.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		  Bundle savedInstanceState) {
		  // Inflate the layout for this fragment
		  View v = inflater.inflate(R.layout.fragment_infoaggiuntive2, null);

		  // Set title
		  getActivity().setTitle(getString(R.string.menu_info_aggiuntive));
		
		// Labels
		TextView idCliente = (TextView) v.findViewById(R.id.info_aggiuntive_primo_label);
		idCliente.setText(getString(R.string.label1));
		TextView idPos = (TextView) v.findViewById(R.id.info_aggiuntive_secondo_label);
		idPos.setText(getString(R.string.label2));
		TextView idServer = (TextView) v.findViewById(R.id.info_aggiuntive_terzo_label);
		idServer.setText(getString(R.string.label3));
		TextView idTrr1 = (TextView) v.findViewById(R.id.info_aggiuntive_quarto_label);
		idTrr1.setText(getString(R.string.label4));
		TextView idTrr2 = (TextView) v.findViewById(R.id.info_aggiuntive_quinto_label);
		idTrr2.setText(getString(R.string.label5));
		TextView idConto = (TextView) v.findViewById(R.id.info_aggiuntive_sesto_label);
		idConto.setText(getString(R.string.label6));
		TextView idBiglietto = (TextView) v.findViewById(R.id.info_aggiuntive_settimo_label);
		idBiglietto.setText(getString(R.string.label7));
		TextView idTrasferta = (TextView) v.findViewById(R.id.info_aggiuntive_ottavo_label);
		idTrasferta.setText(getString(R.string.label8));
		TextView idPassword = (TextView) v.findViewById(R.id.info_aggiuntive_nono_label);
		idPassword.setText(getString(R.string.label9));
		TextView idEmail = (TextView) v.findViewById(R.id.info_aggiuntive_decimo_label);
		idEmail.setText(getString(R.string.label10));
		
		// Input fields
		mCliente = (EditText) v.findViewById(R.id.info_aggiuntive_primo);
		mPos = (EditText) v.findViewById(R.id.info_aggiuntive_secondo);
		mServer = (EditText) v.findViewById(R.id.info_aggiuntive_terzo);
		mTrr1 = (EditText) v.findViewById(R.id.info_aggiuntive_quarto);
		mTrr2 = (EditText) v.findViewById(R.id.info_aggiuntive_quinto);
		mConto = (EditText) v.findViewById(R.id.info_aggiuntive_sesto);
		mBiglietto = (EditText) v.findViewById(R.id.info_aggiuntive_settimo);
		mTrasferta = (EditText) v.findViewById(R.id.info_aggiuntive_ottavo);
		mPassword = (EditText) v.findViewById(R.id.info_aggiuntive_nono);
		mEmail = (EditText) v.findViewById(R.id.info_aggiuntive_decimo);
		
		
		// These use the same option flags as validateInputs, so an input the user cannot see is
		// never required. Label and input are hidden together with GONE so neither takes space.
		if (!AppPreferences.isOp1Check()) {
			idCliente.setVisibility(View.GONE);
			mCliente.setVisibility(View.GONE);
		}
		if (!AppPreferences.isOp2Check()) {
			idPos.setVisibility(View.GONE);
			mPos.setVisibility(View.GONE);
		}
		if (!AppPreferences.isOp3Check()) {
			idServer.setVisibility(View.GONE);
			mServer.setVisibility(View.GONE);
		}
		if (!AppPreferences.isOp4Check()) {
			idTrr1.setVisibility(View.GONE);
			mTrr1.setVisibility(View.GONE);
		}
		if (!AppPreferences.isOp5Check()) {
			idTrr2.setVisibility(View.GONE);
			mTrr2.setVisibility(View.GONE);
		}
		if (!AppPreferences.isOp6Check()) {
			idConto.setVisibility(View.GONE);
			mConto.setVisibility(View.GONE);
		}
		if (!AppPreferences.isOp7Check()) {
			idBiglietto.setVisibility(View.GONE);
			mBiglietto.setVisibility(View.GONE);
		}
		if (!AppPreferences.isOp8Check()) {
			idTrasferta.setVisibility(View.GONE);
			mTrasferta.setVisibility(View.GONE);
		}
		if (!AppPreferences.isOp9Check()) {
			idPassword.setVisibility(View.GONE);
			mPassword.setVisibility(View.GONE);
		}
		if (!AppPreferences.isOp10Check()) {
			idEmail.setVisibility(View.GONE);
			mEmail.setVisibility(View.GONE);
		}
		
		


		return v;
	}

}
