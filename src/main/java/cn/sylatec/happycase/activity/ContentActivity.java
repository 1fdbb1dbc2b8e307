/*
 * Shows a fixed HTML paragraph of introductory text in a TextView and reports the screen to the
 * analytics agent while it is visible. onResume starts a page and onPause ends it, both under the
 * same class-name key.
 */
package cn.sylatec.happycase.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import cn.sylatec.happycase.R;

import com.analytics.agent.AnalyticsAgent;

public class ContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content);

        TextView contentView = (TextView)findViewById(R.id.content_contentView);

        // Html.fromHtml turns the br tags into line breaks, so the text renders as two paragraphs
        // inside one TextView.
        contentView.setText(Html.fromHtml("<p>乐享病例App是“乐享病例  倍添精彩”β受体阻滞剂冠心病规范化治疗项目的官方移动平台，通过分享β受体阻滞剂使用经验，实现心血管领域临床医生用药经验的共享，着力为您打造最专业、最实用的β受体阻滞剂病例库。<br/><br/>本活动未获授权，不可转发。</p>"));
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsAgent.onPageEnd("cn.sylatec.happycase.activity.ContentActivity");
        AnalyticsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsAgent.onPageStart("cn.sylatec.happycase.activity.ContentActivity");
        AnalyticsAgent.onResume(this);
    }
}
