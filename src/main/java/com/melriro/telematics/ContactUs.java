/*
 * Shows contact details and wires three taps. The learn-more link opens LearnMoreActivity, the
 * company logo opens a fixed web address through IntentHelper, and the email view sends a support
 * email through SupportEmailSender.
 */
package com.melriro.telematics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriro.telematics.data.SupportEmailSender;
import com.melriro.telematics.device.IntentHelper;

public class ContactUs extends ImsFragmentActivity {


    ImageView companyLogo;
    private TextView emailView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.activity_contact_us);

        final TextView learnMoreLink = (TextView) findViewById(IdResources.editText5);
        // The link is wired only when the view exists and the configured learn-more link is not
        // blank after trimming. The link value itself is not passed to LearnMoreActivity.
        if (learnMoreLink != null && AppConfig.getInstance(this).getLearnMoreLink().trim().length() > 0)
        {
            learnMoreLink.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(ContactUs.this, LearnMoreActivity.class);
                    startActivity(i);
                }
            });
        }

        setTitle(getString(StringResources.contactus_title));

        companyLogo = (ImageView) findViewById(IdResources.company_logo_contactus);

        // The logo view must exist, since it has no null check. It gets a click action unless the
        // config disables the logo link.
        if (!AppConfig.getInstance(this).isLogoLinkDisabled())
        {
            companyLogo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final Context c = ContactUs.this;
                    IntentHelper.openUrl(c, "https://program-info.example");
                }
            });
        }

        emailView = (TextView) findViewById(IdResources.contact_us_email);
        if (emailView != null)
            emailView.setOnClickListener(v -> new SupportEmailSender(this).send());
    }

    @Override
    protected String getScreenName() {
        return "ContactUs";
    }
}
