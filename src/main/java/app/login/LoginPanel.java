/*
 * Shows the Google login overlay inside a host container and routes its events. The panel creates
 * a GoogleLoginHandler bound to itself, hands it the sign-in button's clicks in show, and forwards
 * activity results to it. The handler calls back isPrivacyPolicyAccepted and dismiss. dismiss only
 * asks MainPresenter to close the login, while destroy hides and empties the container.
 */
package app.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.controller.MainPresenter;
import app.util.ViewUtils;

import com.google.android.gms.common.SignInButton;

import earth.rasull.forestgrass.alarmclock.MainActivity;
import earth.rasull.forestgrass.alarmclock.R;

/**
 * Owns the login overlay view and its handler; show inflates the view, destroy tears both down.
 */
public class LoginPanel
{
    private SignInButton signInButton;
    private LoginListener loginHandler;
    private ViewGroup container;
    private Context context;
    private View rootView;

    public LoginPanel(MainActivity activity, ViewGroup container)
    {
        this.container = container;
        // The application context is kept for resources, inflation and the policy intent; the
        // activity itself goes only to the handler.
        this.context = activity.getApplicationContext();
        this.loginHandler = new GoogleLoginHandler(activity, this);
    }

    public void dismiss()
    {
        MainPresenter.getInstance().dismissLogin();
    }

    public void destroy()
    {
        // The handler is marked destroyed first, so callbacks that arrive later return before
        // touching the removed views.
        this.loginHandler.onDestroy();
        if (this.container != null)
        {
            this.container.setVisibility(View.GONE);
            this.container.removeAllViews();
        }
        this.context = null;
        this.container = null;
    }

    /**
     * Needs show to have run first, since rootView is only set there. Returns false and shows the
     * prompt when the box is unticked.
     */
    public boolean isPrivacyPolicyAccepted()
    {
        if (((CheckBox) this.rootView.findViewById(R.id.selectorPrivacyPolicy)).isChecked() == false)
        {
            // The {agree} placeholder in the prompt is filled with the privacyPolicySelector
            // string.
            MainPresenter.getInstance().showMessage(this.context.getString(R.string.pleasePrivecyPolicy)
                    .replace("{agree}", this.context.getString(R.string.privacyPolicySelector)));
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        this.loginHandler.onActivityResult(requestCode, resultCode, data);
    }


    public void show()
    {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns the container itself as rootView, so later
        // lookups such as the privacy checkbox search the whole container.
        this.rootView = inflater.inflate(R.layout.google_login, this.container, true);
        this.container.setVisibility(View.VISIBLE);
        this.signInButton = rootView.findViewById(R.id.sign_in_button);
        this.signInButton.setOnClickListener(this.loginHandler);
        TextView privacyLink = rootView.findViewById(R.id.privacyPolicyLink);
        ViewUtils.underline(privacyLink);
        privacyLink.setOnClickListener(privacyLinkListener);
    }

    View.OnClickListener privacyLinkListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on the application
            // context rather than on an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String url = "https://policy-site.example//{lang}/policy/app/kindly_alarm_clock";
            String locale = context.getString(R.string.currentLanguage);
            // The {lang} placeholder is replaced with the currentLanguage string resource before
            // the address is parsed.
            intent.setData(Uri.parse(url.replace("{lang}", locale)));
            context.startActivity(intent);
        }
    };
}
