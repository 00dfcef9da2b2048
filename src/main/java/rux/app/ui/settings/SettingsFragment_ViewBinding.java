/*
 * Binds a SettingsFragment to the views of one inflated layout and later releases that binding.
 * The constructor first lets the base class bind its part. It then looks up each view by resource
 * id under source and assigns it to a field of the fragment. For each clickable view it keeps the
 * view in a private field and attaches a listener that calls a fragment method. unbind reverses
 * this: it clears the fragment's fields, removes those listeners, then calls the base unbind, and
 * it may run only once per instance.
 */
package rux.app.ui.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import rux.app.R;
import rux.app.app.BaseFragment_ViewBinding;

public class SettingsFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Holds the bound fragment while bindings are active; unbind sets it to null and checks it
     * first, so a second unbind call fails instead of clearing things twice.
     */
    private SettingsFragment target;
    /**
     * Each view field below keeps one view that was given a click listener, so unbind can remove
     * exactly those listeners; the two enquiry fields stay null when their views are absent from
     * the layout.
     */
    private View view2131558541;
    private View view2131558748;
    private View view2131558739;
    private View view2131558743;
    private View view2131558745;
    private View view2131558750;
    private View view2131558741;
    private View view2131558747;
    private View view2131558751;
    private View view2131558752;
    private View view2131558753;
    private View view2131558773;
    private View view2131558758;
    private View view2131558759;
    private View view2131558760;
    private View view2131558763;
    private View view2131558765;
    private View view2131558767;

    /**
     * Every lookup searches under source; Utils.findRequiredView throws with the quoted
     * description if an id is missing, so a layout lacking any required view fails here rather
     * than at first use.
     */
    public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
        super(target, source);

        this.target = target;

        // The one local is reused for every lookup, so each block copies it into its own field
        // before the next lookup overwrites it.
        View view;
        // The progress bar is looked up as optional, so mProgressBar is null for layouts without
        // that id and fragment code must check it.
        target.mProgressBar = Utils.findOptionalViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.signin_button, "field 'mBtnSignIn' and method 'loginClicked'");
        target.mBtnSignIn = Utils.castView(view, R.id.signin_button, "field 'mBtnSignIn'", Button.class);
        view2131558541 = view;
        // The debouncing listener drops a second click that arrives before the first is handled,
        // so a double tap does not run loginClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loginClicked();
            }
        });
        // The username and password views are stored as fields only; they get no listener and so
        // are not among the views unbind detaches.
        target.mUsername = Utils.findRequiredViewAsType(source, R.id.username_text, "field 'mUsername'", TextView.class);
        target.mPassword = Utils.findRequiredViewAsType(source, R.id.password_text, "field 'mPassword'", TextView.class);
        // The login layout is both kept as mHiddenPanel and made tappable, so taps anywhere on it
        // reach loginLayoutTapped.
        view = Utils.findRequiredView(source, R.id.login_layout, "field 'mHiddenPanel' and method 'loginLayoutTapped'");
        target.mHiddenPanel = Utils.castView(view, R.id.login_layout, "field 'mHiddenPanel'", ViewGroup.class);
        view2131558748 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loginLayoutTapped();
            }
        });
        // The main settings panel is stored without a listener.
        target.mSettingsPanel = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mSettingsPanel'", ViewGroup.class);
        // profileClicked is reached from three views: this profile layout and the two username
        // labels bound further down.
        view = Utils.findRequiredView(source, R.id.profile_layout, "field 'mProfilePanel' and method 'profileClicked'");
        target.mProfilePanel = Utils.castView(view, R.id.profile_layout, "field 'mProfilePanel'", ViewGroup.class);
        view2131558739 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.profileClicked();
            }
        });
        // The location panel and locationLabel both call openLocation, so either one opens the
        // same screen.
        view = Utils.findRequiredView(source, R.id.location_view, "field 'mLocationPanel'");
        target.mLocationPanel = Utils.castView(view, R.id.location_view, "field 'mLocationPanel'", ViewGroup.class);
        view2131558743 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openLocation();
            }
        });
        // info_view calls openTnc, the same handler as termscondLabel below.
        view = Utils.findRequiredView(source, R.id.info_view, "field 'mInfoPanel'");
        target.mInfoPanel = Utils.castView(view, R.id.info_view, "field 'mInfoPanel'", ViewGroup.class);
        view2131558745 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openTnc();
            }
        });
        view = Utils.findRequiredView(source, R.id.faq_view, "field 'mFaqPanel'");
        target.mFaqPanel = Utils.castView(view, R.id.faq_view, "field 'mFaqPanel'", ViewGroup.class);
        view2131558750 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openFaq();
            }
        });
        // The notification panel shares openNotification with notificationLabel.
        view = Utils.findRequiredView(source, R.id.notification_view, "field 'mNotificationPanel'");
        target.mNotificationPanel = Utils.castView(view, R.id.notification_view, "field 'mNotificationPanel'", ViewGroup.class);
        view2131558741 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openNotification();
            }
        });
        // mUsernameID is a display field only, with no click handling.
        target.mUsernameID = Utils.findRequiredViewAsType(source, R.id.username_id, "field 'mUsernameID'", TextView.class);
        view = Utils.findRequiredView(source, R.id.username_label_top, "field 'mUsernameLabelTop' and method 'profileClicked'");
        target.mUsernameLabelTop = Utils.castView(view, R.id.username_label_top, "field 'mUsernameLabelTop'", TextView.class);
        view2131558747 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.profileClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.username_label_below, "field 'mUsernameLabelBelow' and method 'profileClicked'");
        target.mUsernameLabelBelow = Utils.castView(view, R.id.username_label_below, "field 'mUsernameLabelBelow'", TextView.class);
        view2131558751 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.profileClicked();
            }
        });
        // The logout button is the only view wired to logoutClicked.
        view = Utils.findRequiredView(source, R.id.logout_btn, "field 'mLogoutBtn' and method 'logoutClicked'");
        target.mLogoutBtn = Utils.castView(view, R.id.logout_btn, "field 'mLogoutBtn'", Button.class);
        view2131558752 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.logoutClicked();
            }
        });
        // The help panel and the label bound from appinfo_label both call openHelp.
        view = Utils.findRequiredView(source, R.id.help_view, "field 'mHelpPanel'");
        target.mHelpPanel = Utils.castView(view, R.id.help_view, "field 'mHelpPanel'", ViewGroup.class);
        view2131558753 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openHelp();
            }
        });
        // The enquiry panel is found with plain findViewById, so it may be absent; the listener is
        // attached and the view stored only when it exists, which is why unbind checks this field
        // for null.
        view = source.findViewById(R.id.enquiry_view);
        target.mEnquiryPanel = Utils.castView(view, R.id.enquiry_view, "field 'mEnquiryPanel'", ViewGroup.class);
        if (view != null) {
            view2131558773 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.openEnquiry();
                }
            });
        }
        // From here each label sends clicks to the same handler as its matching panel, so the
        // label text and the panel area act alike.
        view = Utils.findRequiredView(source, R.id.notification_label, "field \'notificationLabel\'");
        target.notificationLabel = Utils.castView(view, R.id.notification_label, "field \'notificationLabel\'", TextView.class);
        view2131558758 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openNotification();
            }
        });
        view = Utils.findRequiredView(source, R.id.location_label, "field \'locationLabel\'");
        target.locationLabel = Utils.castView(view, R.id.location_label, "field \'locationLabel\'", TextView.class);
        view2131558759 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openLocation();
            }
        });
        view = Utils.findRequiredView(source, R.id.termscond_label, "field \'termscondLabel\'");
        target.termscondLabel = Utils.castView(view, R.id.termscond_label, "field \'termscondLabel\'", TextView.class);
        view2131558760 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openTnc();
            }
        });
        view = Utils.findRequiredView(source, R.id.faqLabel, "field \'faqLabel\'");
        target.faqLabel = Utils.castView(view, R.id.faqLabel, "field \'faqLabel\'", TextView.class);
        view2131558763 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openFaq();
            }
        });
        // The field named helpLabel is bound to the appinfo_label id.
        view = Utils.findRequiredView(source, R.id.appinfo_label, "field \'helpLabel\'");
        target.helpLabel = Utils.castView(view, R.id.appinfo_label, "field \'helpLabel\'", TextView.class);
        view2131558765 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openHelp();
            }
        });
        // The enquiry label is optional in the same way as the enquiry panel, and only a view that
        // was found is stored and given a listener.
        view = source.findViewById(R.id.enquiry_label);
        target.enquiryLabel = Utils.castView(view, R.id.enquiry_label, "field \'enquiryLabel\'", TextView.class);
        if (view != null) {
            view2131558767 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.openEnquiry();
                }
            });
        }
    }

    @Override
    public void unbind() {
        SettingsFragment target = this.target;
        // The target is cleared before any other work, so a repeated call throws at this check
        // instead of calling methods on already nulled view fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every bound field leaves the fragment with no references to this layout's views.
        target.mProgressBar = null;
        target.mBtnSignIn = null;
        target.mUsername = null;
        target.mPassword = null;
        target.mHiddenPanel = null;
        target.mSettingsPanel = null;
        target.mProfilePanel = null;
        target.mLocationPanel = null;
        target.mInfoPanel = null;
        target.mFaqPanel = null;
        target.mNotificationPanel = null;
        target.mUsernameID = null;
        target.mUsernameLabelTop = null;
        target.mUsernameLabelBelow = null;
        target.mLogoutBtn = null;
        target.mHelpPanel = null;
        target.mEnquiryPanel = null;
        target.notificationLabel = null;
        target.locationLabel = null;
        target.termscondLabel = null;
        target.faqLabel = null;
        target.helpLabel = null;
        target.enquiryLabel = null;

        // Each anonymous listener holds the final target, so removing the listeners also removes
        // the views' references to the fragment.
        view2131558541.setOnClickListener(null);
        view2131558541 = null;
        view2131558748.setOnClickListener(null);
        view2131558748 = null;
        view2131558739.setOnClickListener(null);
        view2131558739 = null;
        view2131558743.setOnClickListener(null);
        view2131558743 = null;
        view2131558745.setOnClickListener(null);
        view2131558745 = null;
        view2131558750.setOnClickListener(null);
        view2131558750 = null;
        view2131558741.setOnClickListener(null);
        view2131558741 = null;
        view2131558747.setOnClickListener(null);
        view2131558747 = null;
        view2131558751.setOnClickListener(null);
        view2131558751 = null;
        view2131558752.setOnClickListener(null);
        view2131558752 = null;
        view2131558753.setOnClickListener(null);
        view2131558753 = null;
        // Only an enquiry view that was actually found and stored has a listener to remove.
        if (view2131558773 != null) {
            view2131558773.setOnClickListener(null);
            view2131558773 = null;
        }
        view2131558758.setOnClickListener(null);
        view2131558758 = null;
        view2131558759.setOnClickListener(null);
        view2131558759 = null;
        view2131558760.setOnClickListener(null);
        view2131558760 = null;
        view2131558763.setOnClickListener(null);
        view2131558763 = null;
        view2131558765.setOnClickListener(null);
        view2131558765 = null;
        if (view2131558767 != null) {
            view2131558767.setOnClickListener(null);
            view2131558767 = null;
        }

        // The base class releases the bindings it made in super(target, source) only after this
        // class has released its own.
        super.unbind();
    }
}
