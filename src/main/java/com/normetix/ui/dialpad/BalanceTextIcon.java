package com.normetix.ui.dialpad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normetix.R;
import com.normetix.api.SipProfile;
import com.normetix.utils.Compatibility;
import com.normetix.utils.Log;
import com.dalvaro.messenger.VoObject;
import com.dalvaro.messenger.VoRPC;
import com.dalvaro.messenger.VoRequest;
import com.dalvaro.messenger.DalvaRoRequests;
import com.dalvaro.sip.DalvaRoSipGeneric;

import java.util.Calendar;
import java.util.Date;

import org.telegram.android.AndroidUtilities;

/**
 * Dialpad widget that shows the account balance, a loading spinner while none is cached, or a
 * status icon when no account is ready.
 */
public class BalanceTextIcon extends LinearLayout implements View.OnLongClickListener{
	
	protected static final String THIS_FILE = "BalanceTextIcon";
	public static final String INVALIDAR_BALANCE = "com.normetix.balance.INVALIDAR";
	public static final String RECOLOCAR_BALANCE = "com.normetix.balance.RECOLOCAR";

	private final TextView textView;
	private final RelativeLayout loadingPanel;
	private final ImageView imageView;
	
	/**
	 * Shared by every instance; an empty string means no balance is cached and the next update
	 * shows the spinner.
	 */
	public static String ultimo_balance = "";
	protected static String ultima_cuenta = null;
	protected static Date ultima_actualizacion = null;
	private Boolean inhibir_carga = true;
	boolean peticion_activa = false;
	

	private SipProfile account = null;
	private final Handler mHandler = new Handler();
	private Handler handler = new Handler();
	
	private AccountStatusContentObserver statusObserver = null;
	
	
	/*  Constructores */
	
	public BalanceTextIcon(Context context) {
		this(context, null);
	}
	public BalanceTextIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Gives the 300-second age check in verificarActualizacion a timestamp even before the
		// first successful request.
		ultima_actualizacion = Calendar.getInstance().getTime();
		final float scale = getResources().getDisplayMetrics().density;
        // Converts 12dp to pixels, rounded to nearest: at density 1.5, 12*1.5+0.5 = 18.5,
        // truncated to 18.
        int dpAsPixels = (int) (12*scale + 0.5f);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setPadding(dpAsPixels, 0, dpAsPixels, 0);
		this.setGravity(Gravity.CENTER);
		
		LayoutInflater.from(context).inflate(R.layout.account_balance_box, this, true);
		this.textView = this.findViewById(R.id.balance_text);
		this.imageView = this.findViewById(R.id.general_icon);
		this.loadingPanel = this.findViewById(R.id.loadingPanel);
		this.setOnLongClickListener(this);
	}
	
	public BalanceTextIcon(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}
	/* Fin constructores */
	

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (statusObserver == null) {
			statusObserver = new AccountStatusContentObserver(mHandler);
			getContext().getContentResolver().registerContentObserver(SipProfile.ACCOUNT_STATUS_URI, true, statusObserver);
		}
		IntentFilter filtro = new IntentFilter(INVALIDAR_BALANCE);
		filtro.addAction(RECOLOCAR_BALANCE);
		this.getContext().registerReceiver(ibReceiver, filtro);
		// Starts the 10-second poll; updateData reposts itself and onDetachedFromWindow removes
		// it.
		handler.postDelayed(updateData, 10000);
		if (!this.isInEditMode()) {
			// With a cached balance, the next CargarBalance call only clears this flag and sends
			// no request.
			if (ultima_actualizacion != null)
				inhibir_carga = true;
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
		try {
			this.getContext().unregisterReceiver(ibReceiver);
		}catch (IllegalArgumentException e) {
		    //Ignore, receiver was not registered
		}
		handler.removeCallbacks(updateData);
	}

	private void updateRegistration() {
		SipProfile toSelectAcc = DalvaRoSipGeneric.getAccountReady(1);
		setAccount(toSelectAcc);
	}


	public void setAccount(SipProfile aAccount) {
		account = aAccount;
		if (account == null) {
			loadingPanel.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
			this.imageView.setVisibility(View.VISIBLE);
			if (this.isInEditMode() || Compatibility.canMakeGSMCall(getContext())) {
				imageView.setImageResource(R.drawable.ic_wizard_gsm);
			}else{
				imageView.setImageResource(R.drawable.vo_disconnected);
			}
		}else{
			// The cache belongs to one SIP user name, so a different user clears it; the first
			// account always does, since ultima_cuenta starts null.
			if (!account.getSipUserName().equals(ultima_cuenta)){
				ultimo_balance = "";
				ultima_cuenta = account.getSipUserName();
			}
			this.ActualizarBalance();
		}
	}
	
	public void ActualizarBalance(){
		if (account != null) {
			// Nothing cached: show the spinner and clear the inhibit flag so a request really goes
			// out.
			if (ultimo_balance.equals("")){
				this.loadingPanel.setVisibility(View.VISIBLE);
				this.textView.setVisibility(View.GONE);
				this.imageView.setVisibility(View.GONE);
				inhibir_carga = false;
				CargarBalance();		
				peticion_activa = true;
			}else{
				setBalance(ultimo_balance);
				// Shows the cached value at once and refreshes in the background unless a request
				// is already pending; CargarBalance marks one pending only when it sends it.
				if (peticion_activa == false){
					CargarBalance();
				}
			}
		}
	}
	
	public void CargarBalance(){
			
		if (inhibir_carga) {
			inhibir_carga = false;
		}else{
			VoRPC.Vo_get_Balance req = new VoRPC.Vo_get_Balance();
			peticion_activa = true;
			DalvaRoRequests.getInstance().performRpc(req, new VoRequest.RPCRequestDelegate() {
				@Override
				public void run(final VoObject response, final VoRPC.Vo_error error) {
					// The result is applied on the UI thread, since it changes views and the
					// shared cache.
					AndroidUtilities.runOnUIThread(new Runnable() {
						public void run() {
							if (error == null) {
								VoRPC.Vo_got_Balance res = (VoRPC.Vo_got_Balance) response;
								ultimo_balance = res.balance;
								ultima_actualizacion = Calendar.getInstance().getTime();
								setBalance(ultimo_balance);
							}else{
								// On error the text is hidden but the cached balance is kept.
								setBalance("");
							}
							// Cleared on both success and error so polling can send a new request.
							peticion_activa = false;
						}
					});
				}
			});
		}
	}
	
	public void setBalance (String balance) {
		loadingPanel.setVisibility(View.GONE);
		imageView.setImageResource(R.drawable.ic_launcher_phone);
		this.imageView.setVisibility(View.VISIBLE);
		
		if (balance.equals("")) {			
			textView.setVisibility(View.GONE);
		}else{
			textView.setVisibility(View.VISIBLE);
			this.textView.setText(balance);
		}	
	}


	private Runnable updateData = new Runnable() {
		public void run() {
			if (account != null) {
				if (verificarActualizacion()){
					ActualizarBalance();
				}
			}
			handler.postDelayed(updateData, 10000);
		}
	};
	
	/**
	 * True only when no request is pending and the cache is empty or older than 300 seconds; 301
	 * seconds refreshes, 300 does not.
	 */
	private boolean verificarActualizacion() {
		boolean actualizar = true;
		if (peticion_activa == true){
			actualizar = false;
		}else{
			if (ultimo_balance.equals("")) {
				actualizar = true;
			}else{
				Date ahora = Calendar.getInstance().getTime();
				long diffInSeconds = (ahora.getTime() - ultima_actualizacion.getTime()) / 1000;
				if (diffInSeconds > 300){
					actualizar = true;
				}else{
					actualizar = false;
				}
			}
		}
		return actualizar;
	}

	/**
	 * Re-reads the ready account whenever the account status provider changes.
	 */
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
	
	/* Recibir notificaciones invalidar / recolocar balance */
	private BroadcastReceiver ibReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(INVALIDAR_BALANCE)) {
				ultimo_balance = "";
				ActualizarBalance();
			}
			
			// Restarts the 300-second age window and redisplays the cached value without a
			// request.
			if (intent.getAction().equals(RECOLOCAR_BALANCE)) {
				ultima_actualizacion = Calendar.getInstance().getTime();
				setBalance(ultimo_balance);
			}
		}
	};

	@Override
	public boolean onLongClick(View v) {
		// Long press forces a reload by emptying the cache; returning true consumes the event.
		ultimo_balance = "";
		if (account != null) {
			ActualizarBalance();
		}
		return true;
	}

}
