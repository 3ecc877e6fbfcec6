package com.normetix.ui.dialpad;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.normetix.R;
import com.normetix.api.SipProfile;
import com.normetix.utils.AccountListUtils;
import com.normetix.utils.Compatibility;
import com.normetix.utils.Log;

import org.telegram.android.LocaleController;

/**
 * Text view showing the connection state of the first active account, or GSM when no SIP account
 * is usable.
 */
public class EstadoText extends TextView {
	
	protected static final String THIS_FILE = "EstadoText";
	
	
	/**
	 * Columns read to build the SipProfile in updateRegistration.
	 */
	private static final String[] ACC_PROJECTION = {
		"id",
		"acc_id",
		"reg_uri",
		"proxy",
		"default_uri_scheme",
		"display_name",
		"wizard"
	};

	private SipProfile account = null;
	private final Handler mHandler = new Handler();
	private AccountStatusContentObserver statusObserver = null;

	/*  Constructores */
	
	public EstadoText(Context context) {
		this(context, null);
	}
	public EstadoText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public EstadoText(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}
	/* Fin constructores */
	
	public SipProfile getAccount() {
		return account;
	}

	public void setAccount(SipProfile aAccount, AccountListUtils.AccountStatusDisplay accountStatusDisplay) {
		account = aAccount;
		if (account == null) {
			// In the layout editor, or where the device can place GSM calls, a missing account
			// shows GSM instead of a disconnected state.
			if (this.isInEditMode() || Compatibility.canMakeGSMCall(getContext())) {
				this.setText(LocaleController.getString("gsm", R.string.gsm));
			}else{
				if (accountStatusDisplay != null){
					// Matches on the localized label text, so both sides must use the same locale
					// string for connecting to be shown.
					if (accountStatusDisplay.statusLabel.equals(LocaleController.getString("acct_registering", R.string.acct_registering)))
						this.setText (getResources().getString(R.string.et_dalvaro_conectando));
					else
						this.setText (getResources().getString(R.string.et_dalvaro_desconectado));
				}else{
					this.setText (getResources().getString(R.string.et_dalvaro_desconectado));
				}
			}
		}else{
			this.setText(String.format(getResources().getString(R.string.et_dalvaro_conectado), account.getProfileName()));
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (statusObserver == null) {
			statusObserver = new AccountStatusContentObserver(mHandler);
			getContext().getContentResolver().registerContentObserver(SipProfile.ACCOUNT_STATUS_URI, true,
					statusObserver);
		}
		if (!this.isInEditMode()) {
			updateRegistration();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (statusObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(statusObserver);
			statusObserver = null;
		}
	}

	private void updateRegistration() {
		// Only the first active account row is considered.
		Cursor c = getContext().getContentResolver().query(SipProfile.ACCOUNT_URI, ACC_PROJECTION, "active=?", new String[] {
			"1"
		}, null);
		
	
		SipProfile toSelectAcc = null;
		AccountListUtils.AccountStatusDisplay accountStatusDisplay = null;
		
		if (c != null) {
			try{
				// The status display is kept even when the account is not available for calls, so
				// setAccount can still tell connecting from disconnected.
				if (c.getCount() > 0 && c.moveToFirst()) {
					SipProfile acc = new SipProfile(c);
					accountStatusDisplay = AccountListUtils.getAccountDisplay(getContext(),acc.id);
					if (accountStatusDisplay.availableForCalls) {
						toSelectAcc = acc;
					}
				}
			
			}catch (Exception e){
				Log.e(THIS_FILE, "Error on looping over sip profiles", e);
			}finally{
				c.close();
			}
		}
		
		setAccount(toSelectAcc,accountStatusDisplay);
	}
	
	class AccountStatusContentObserver extends ContentObserver {

		public AccountStatusContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			Log.d(THIS_FILE, "Accounts status.onChange( "+selfChange+")");
			updateRegistration();
		}
	};
	
	
}
