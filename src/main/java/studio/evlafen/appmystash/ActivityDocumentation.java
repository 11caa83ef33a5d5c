/*
 * Shows one of four documents (help, contact, about, or the licence agreement) in a single
 * activity, chosen by the "document" string extra. onCreate maps that extra to an option, sets the
 * shared layout, fills the main text view, and reveals link views that have click handlers. It
 * then installs an app-bar offset listener that swaps the collapsing title between a brief and a
 * long title held in a static array. A boolean preference under CASCADED_CLOSE_KEY is shared by
 * onCreate, onStart, onBackPressed and the reject button; once it is set, any instance of this
 * activity finishes when it is created or started again. Agreement acceptance is stored under a
 * key read from resources into EULA_ACCEPTANCE_KEY.
 */
package studio.evlafen.appmystash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class ActivityDocumentation extends AppCompatActivity {

  /**
   * Set in onCreate to the instance being built. Click handlers use it as the context for new
   * intents and package lookups, and being static it always refers to the most recently created
   * instance.
   */
  private static Context mContext;

  public static final String CASCADED_CLOSE_KEY = "cascaded_close";
  /**
   * Not final: it stays null until an agreement document is created, and is then assigned from a
   * string resource. The accept button and onBackPressed read it, so both depend on the agreement
   * branch having run first in this process.
   */
  public static String EULA_ACCEPTANCE_KEY;

  // Document pane scrolling text titles.
  private static final String [] strsTitles = new String[] {"Doc", "Document" };
  /**
   * Indices into strsTitles read by the offset listener: SHOW_TITLE_SHORT while the bar is
   * expanded or partly collapsed, SHOW_TITLE_LONG once it is fully collapsed.
   */
  private static final int SHOW_TITLE_SHORT = 0;
  private static final int SHOW_TITLE_LONG = 1;

  @Override
  protected void onCreate (Bundle bnsCurrent) {

    //
    // Check whether a cascaded close of the App was requested before.
    //
    SharedPreferences pfsSettings =
        PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
    // If a cascaded close was requested, close at once without building the document.
    if (pfsSettings != null && pfsSettings.getBoolean(CASCADED_CLOSE_KEY, false)) {
      // super.onCreate must still be called before finishing, because the framework requires it
      // even for an activity that closes at once.
      super.onCreate(bnsCurrent);
      finish();
      return;
    }

    //
    // Proceed to creating the documentation.
    //
    super.onCreate(bnsCurrent);
    // Stored before any click handler is wired, since every handler below builds intents or
    // queries packages through this static reference.
    mContext = this;

    //
    // Retrieve the document type and pose for type-specific user interface.
    //
    Intent      ntsInvocation = getIntent();
    String      strsDocType = ntsInvocation.getStringExtra("document");
    // For any document name not matched below, nOption stays -1, so the second switch matches no
    // case and no layout or text is set.
    int         nOption = -1;
    // A switch on a String compares with equals, so the names must match exactly, including case.
    switch (strsDocType) {
      case "Help":
        nOption = 0;
        break;
      case "Contact":
        nOption = 1;
        break;
      case "About":
        nOption = 2;
        break;
      case "EULA":
        nOption = 3;
        break;
    }
    switch (nOption) {

      //
      // Help document.
      //
      case 0:

        // Retrieve the ease handling of GUI.
        setContentView(R.layout.activity_documentation);
        // All four branches inflate the same layout and install its toolbar as the action bar;
        // they differ only in title, text and which optional views become visible.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Apply document-specific title and text.
        setTitle(R.string.document_help_title_long);
        // Because the array is static, these entries are shared by all instances and hold the
        // titles of whichever document was created most recently.
        strsTitles[0] = getString(R.string.document_help_title_brief);
        strsTitles[1] = getString(R.string.document_help_title_long);
        final TextView tvsHelp = (TextView) findViewById(R.id.document);
        // The prologue and each help item are separated by blank lines. For example, prologue "P"
        // with items "A" and "B" yields "P\n\nA\n\nB".
        tvsHelp.setText(getString(R.string.documentation_help_prologue) + "\n\n" +
            TextUtils.join("\n\n", getResources().getStringArray(R.array.documentation_help)));
        // The "section" extra names a chapter or section title: once the text is laid out, it
        // scrolls to the line where that title stands on its own.
        final int nSection = tvsHelp.getText().toString().indexOf("\n" + ntsInvocation.getStringExtra("section") + "\n");
        // With section "Setup" and text "P\n\nSetup\n\nB", the search for "\nSetup\n" returns 2,
        // and nSection + 1 = 3 is the title's first character. A missing extra concatenates as
        // "null", which normally is not found. Posting defers the scroll until after layout, when
        // getLayout is no longer null and getTop is known.
        if (nSection >= 0)
          tvsHelp.post(new Runnable() {
            // Scrolls the text view's grandparent, the scrolling container in this layout, to the
            // text view's top plus the top of the title's line, so the title lands at the top of
            // the visible area.
            @Override
            public void run() {
              ((View) tvsHelp.getParent().getParent()).scrollTo(0, tvsHelp.getTop() +
                  tvsHelp.getLayout().getLineTop(tvsHelp.getLayout().getLineForOffset(nSection + 1)));
            }
          });
        break;

      //
      // Contact document.
      //
      case 1:

        // Retrieve the ease handling of GUI.
        setContentView(R.layout.activity_documentation);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Apply document-specific title and text.
        setTitle(R.string.document_contact_title_long);
        strsTitles[0] = getString(R.string.document_contact_title_brief);
        strsTitles[1] = getString(R.string.document_contact_title_long);
        ((TextView) findViewById(R.id.document)).setText(Html.fromHtml(getResources().getString(R.string.document_contact)));

        // Add links to access the contact information.
        TextView    tvsLink = (TextView) findViewById(R.id.document_twitter);
        // Underlines only what follows the first ": ", so "Web: site" becomes "Web: <u>site</u>".
        // Without that separator the whole string is underlined. The same transformation is
        // repeated for every contact link below.
        String      strsText = getResources().getString(R.string.document_contact_twitter);
        if (strsText.contains(": "))
          strsText =
              strsText.substring(0, strsText.indexOf(": ") + 2) +
              "<u>" +
              strsText.substring(strsText.indexOf(": ") + 2) +
              "</u>";
        else
          strsText = "<u>" + strsText + "</u>";
        tvsLink.setText(Html.fromHtml(strsText));
        tvsLink.setVisibility(View.VISIBLE);
        tvsLink.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View vhView) {
            // The app-specific URI is tried first. If no installed activity handles it,
            // startActivity throws ActivityNotFoundException and the web address is opened
            // instead.
            try {
              Intent ntsGetContact =
                  new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=sample_account"));
              startActivity(ntsGetContact);
            } catch (android.content.ActivityNotFoundException ife) {
              Intent ntsGetContact =
                  new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/#!/sample_account"));
              startActivity(ntsGetContact);
            }
          }
        });
        tvsLink = (TextView) findViewById(R.id.document_facebook);
        strsText = getResources().getString(R.string.document_contact_facebook);
        if (strsText.contains(": "))
          strsText =
              strsText.substring(0, strsText.indexOf(": ") + 2) +
              "<u>" +
              strsText.substring(strsText.indexOf(": ") + 2) +
              "</u>";
        else
          strsText = "<u>" + strsText + "</u>";
        tvsLink.setText(Html.fromHtml(strsText));
        tvsLink.setVisibility(View.VISIBLE);
        tvsLink.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View vhView) {
            try {
              // The package lookup acts as an installation check: when the package is absent it
              // throws NameNotFoundException and the handler opens the web page. An installed app
              // that still cannot handle the URI falls back the same way through
              // ActivityNotFoundException.
              PackageInfo pifExisting = mContext.getPackageManager().getPackageInfo("com.facebook.katana", 0);
              Integer nVersion = Integer.valueOf(pifExisting.versionCode);
              Intent ntsGetContact =
                  new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
              startActivity(ntsGetContact);
            } catch (android.content.ActivityNotFoundException ife) {
              Intent ntsGetContact =
                  new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/Sample-Page-000000000000000"));
              startActivity(ntsGetContact);
            } catch (android.content.pm.PackageManager.NameNotFoundException afe) {
              Intent ntsGetContact =
                  new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/Sample-Page-000000000000000"));
              startActivity(ntsGetContact);
            }
          }
        });
        tvsLink = (TextView) findViewById(R.id.document_web);
        strsText = getResources().getString(R.string.document_contact_web);
        if (strsText.contains(": "))
          strsText =
              strsText.substring(0, strsText.indexOf(": ") + 2) +
              "<u>" +
              strsText.substring(strsText.indexOf(": ") + 2) +
              "</u>";
        else
          strsText = "<u>" + strsText + "</u>";
        tvsLink.setText(Html.fromHtml(strsText));
        tvsLink.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View vhView) {
            try {
              // Opens the studio site in a browser. If nothing can view it, a web search for the
              // same domain is attempted instead.
              Intent ntsGetContact =
                  new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example"));
              startActivity(ntsGetContact);
            } catch (android.content.ActivityNotFoundException ife) {
              Intent ntsGetContact =
                  new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=studio.example"));
              startActivity(ntsGetContact);
            }
          }
        });
        tvsLink.setVisibility(View.VISIBLE);
        tvsLink = (TextView) findViewById(R.id.document_play);
        strsText = getResources().getString(R.string.document_contact_play);
        if (strsText.contains(": "))
          strsText =
              strsText.substring(0, strsText.indexOf(": ") + 2) +
              "<u>" +
              strsText.substring(strsText.indexOf(": ") + 2) +
              "</u>";
        else
          strsText = "<u>" + strsText + "</u>";
        tvsLink.setText(Html.fromHtml(strsText));
        tvsLink.setVisibility(View.VISIBLE);
        tvsLink.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View vhView) {
            // The package name of this app is used in both the store-app URI and the web fallback,
            // so the listing opened is always this app's own.
            String strPackageName = getPackageName();
            try {
              startActivity(new Intent(Intent.ACTION_VIEW,
                  Uri.parse("market://details?id=" + strPackageName)));
            }
            catch (android.content.ActivityNotFoundException ife) {
              startActivity(new Intent(Intent.ACTION_VIEW,
                  Uri.parse("https://play.google.com/store/apps/details?id=" + strPackageName)));
            }
          }
        });
        tvsLink = (TextView) findViewById(R.id.document_email);
        strsText = getResources().getString(R.string.document_contact_email);
        if (strsText.contains(": "))
          strsText =
              strsText.substring(0, strsText.indexOf(": ") + 2) +
              "<u>" +
              strsText.substring(strsText.indexOf(": ") + 2) +
              "</u>";
        else
          strsText = "<u>" + strsText + "</u>";
        tvsLink.setText(Html.fromHtml(strsText));
        tvsLink.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View vhView) {
            try {
              // ACTION_SEND with the message/rfc822 type and recipient, subject and body extras is
              // shown through a chooser. If startActivity throws ActivityNotFoundException, a mail
              // URL from resources is viewed instead.
              Intent ntsEmail = new Intent(Intent.ACTION_SEND);
              ntsEmail.setType("message/rfc822");
              ntsEmail.putExtra(Intent.EXTRA_EMAIL,
                  new String[]{getResources().getString(R.string.document_contact_email_address)});
              ntsEmail.putExtra(Intent.EXTRA_SUBJECT,
                  getResources().getString(R.string.document_contact_email_subject));
              ntsEmail.putExtra(Intent.EXTRA_TEXT,
                  getResources().getString(R.string.document_contact_email_body));
              startActivity(Intent.createChooser(ntsEmail, "Send Email"));
            } catch (android.content.ActivityNotFoundException ife) {
              Intent ntsGetContact =
                  new Intent(Intent.ACTION_VIEW,
                      Uri.parse(getResources().getString(R.string.document_contact_email_url)));
              startActivity(ntsGetContact);
            }
          }
        });
        tvsLink.setVisibility(View.VISIBLE);
        break;

      //
      // About document.
      //
      case 2:

        // Retrieve the ease handling of GUI.
        setContentView(R.layout.activity_documentation);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Apply document-specific title and text.
        setTitle(R.string.document_about_title_long);
        strsTitles[0] = getString(R.string.document_about_title_brief);
        strsTitles[1] = getString(R.string.document_about_title_long);
        TextView tvsDocText = ((TextView) findViewById(R.id.document));
        // The title resource is concatenated directly before the version label, so any spacing or
        // line break between them must come from the resource itself.
        tvsDocText.setText(
            getResources().getString(R.string.document_about_title) +
                "Version: 2.0.2 (100.014)" + "\n" +
                getResources().getString(R.string.document_about_version) +
                "\n\n" +
                getResources().getString(R.string.document_about));
        // The layout's web link view is reused here for an external reference. Its fallback
        // searches the web using the same resource string that supplies the link text.
        tvsLink = (TextView) findViewById(R.id.document_web);
        tvsLink.setText(Html.fromHtml(getString(R.string.document_about_craft_yarn_council_html)));
        tvsLink.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View vhView) {
            try {
              Intent ntsGetContact =
                  new Intent(Intent.ACTION_VIEW,
                      Uri.parse(getString(R.string.document_about_craft_yarn_council_url)));
              startActivity(ntsGetContact);
            } catch (android.content.ActivityNotFoundException ife) {
              Intent ntsGetContact =
                  new Intent(Intent.ACTION_VIEW,
                      Uri.parse("https://www.google.com/search?q=" +
                          getString(R.string.document_about_craft_yarn_council_html)));
              startActivity(ntsGetContact);
            }
          }
        });
        tvsLink.setVisibility(View.VISIBLE);
        tvsLink = (TextView) findViewById(R.id.document_link);
        tvsLink.setText(Html.fromHtml("<u>" + getString(R.string.document_about_eula) + "</u><br/>&nbsp;"));
        tvsLink.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View vhView) {
            // Opens a new instance of this activity showing the agreement. That instance applies
            // its own back handling, so leaving it without stored acceptance requests a cascaded
            // close.
            Intent ntsDocumentation =
                new Intent(mContext, ActivityDocumentation.class)
                    .putExtra("document", "EULA");
            startActivity(ntsDocumentation);
          }
        });
        tvsLink.setVisibility(View.VISIBLE);
        break;

      //
      // EULA document.
      //
      case 3:

        // Retrieve the ease handling of GUI.
        EULA_ACCEPTANCE_KEY = getString(R.string.eula_acceptance_key);
        // Read once at creation. It decides whether the accept and reject buttons are shown; it is
        // not re-read while the page is open.
        Boolean bolAccepted = pfsSettings.getBoolean(EULA_ACCEPTANCE_KEY, false);
        setContentView(R.layout.activity_documentation);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Apply document-specific title and text.
        setTitle(getString(R.string.document_about_eula));
        strsTitles[0] = getString(R.string.document_eula_title_brief);
        strsTitles[1] = getString(R.string.document_eula_title_long);
        tvsDocText = ((TextView) findViewById(R.id.document));
        tvsDocText.setText(Html.fromHtml(getResources().getString(R.string.document_eula)));
        tvsLink = (TextView) findViewById(R.id.document_link);
        tvsLink.setText(Html.fromHtml("<u>" + getString(R.string.contact_button) + "</u><br/>&nbsp;"));
        tvsLink.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View vhView) {
            // Lets the user reach the contact document from the agreement even before accepting
            // it.
            Intent ntsDocumentation =
                new Intent(mContext, ActivityDocumentation.class)
                    .putExtra("document", "Contact");
            startActivity(ntsDocumentation);
          }
        });
        tvsLink.setVisibility(View.VISIBLE);

        // If this EULA has not been accepted before, then provide actions for the user to indicate acceptance or rejection.
        if (!bolAccepted) {
          // Accepting stores the flag, opens the drawer activity, and finishes this one so that
          // going back from the drawer does not return to the agreement. apply updates the
          // in-memory preferences at once and writes to disk in the background.
          Button    btsAction = (Button) findViewById(R.id.document_positive);
          btsAction.setText(getString(R.string.eula_button_accept));
          btsAction.setVisibility(View.VISIBLE);
          btsAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vhView) {
              SharedPreferences pfsSettings =
                  PreferenceManager.getDefaultSharedPreferences(getBaseContext());
              if (pfsSettings != null) {
                SharedPreferences.Editor edsSettings = pfsSettings.edit();
                edsSettings.putBoolean(EULA_ACCEPTANCE_KEY, true);
                edsSettings.apply();
                Intent ntsDrawer = new Intent(mContext, ActivityDrawer.class);
                startActivity(ntsDrawer);
                finish();
              }
            }
          });

          // Rejecting sets the cascaded-close flag and finishes. Any instance of this activity
          // still in the back stack then finishes in onStart when it returns to the foreground.
          btsAction = (Button) findViewById(R.id.document_negative);
          btsAction.setText(getString(R.string.eula_button_reject));
          btsAction.setVisibility(View.VISIBLE);
          btsAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vhView) {
              SharedPreferences pfsSettings =
                  PreferenceManager.getDefaultSharedPreferences(getBaseContext());
              if (pfsSettings != null) {
                SharedPreferences.Editor edsSettings = pfsSettings.edit();
                edsSettings.putBoolean(CASCADED_CLOSE_KEY, true);
                edsSettings.apply();
                finish();
              }
            }
          });
        }
        break;
    }

    //
    // Establish the controller for the scrolling text.
    //
    final CollapsingToolbarLayout  ctbsCappedScroller = (CollapsingToolbarLayout)findViewById(R.id.toolbar_layout);
    AppBarLayout albsScrollBar = (AppBarLayout)findViewById(R.id.app_bar);
    albsScrollBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
      boolean isShow = true;
      int intScrollRange = -1;

      @Override
      public void onOffsetChanged(AppBarLayout barsLayout, int nOffset) {
        if (intScrollRange == -1)
          intScrollRange = barsLayout.getTotalScrollRange();
        if (intScrollRange + nOffset == 0) {
          ctbsCappedScroller.setTitle(strsTitles[SHOW_TITLE_LONG]);
          isShow = true;
        }
        else {
          ctbsCappedScroller.setTitle(strsTitles[SHOW_TITLE_SHORT]);
          isShow = false;
        }
      }
    });
  }

  /**
   * Only the agreement document changes back behaviour. If acceptance is stored, back proceeds
   * normally. Otherwise back acts like rejection: it sets the cascaded-close flag and finishes.
   * Every other document uses the default behaviour.
   */
  @Override
  public void onBackPressed() {
    // Only the EULA needs special handling: leaving it without acceptance closes the App.
    if (getIntent().getStringExtra("document").equals("EULA")) {
      SharedPreferences pfsSettings =
          PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
      if ((Boolean) pfsSettings.getBoolean(EULA_ACCEPTANCE_KEY, false))
        // Allow the back to occur as normal if the EULA is viewed after acceptance.
        super.onBackPressed();
      else if (pfsSettings != null) {

        // Otherwise, request a cascaded close of the App.
        SharedPreferences.Editor edsSettings = pfsSettings.edit();
        edsSettings.putBoolean(CASCADED_CLOSE_KEY, true);
        edsSettings.apply();
        finish();
      }
      else
        super.onBackPressed();
    }
    else
      super.onBackPressed();
  }

  /**
   * The close flag is checked each time this activity becomes visible, not only at creation. Once
   * it is set, each instance uncovered in the back stack finishes in turn, until none remain.
   */
  @Override
  protected void onStart() {
    super.onStart();
    SharedPreferences pfsSettings =
        PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
    if (pfsSettings != null && pfsSettings.getBoolean(CASCADED_CLOSE_KEY, false))
      finish();
  }

}
