/*
 * Walks one survey with the server, one question at a time. onResume loads the first question when
 * ActivityState flags a new survey. Next checks and saves the answer on screen and fetches the
 * following question, while Back and the system back fetch the previous one. Every server call
 * goes through background, which sets busy so that taps are dropped until the result comes back on
 * the main thread. currentPos is null before the first load and after submission; submission
 * follows the question whose progress reads 100, or comes when no next question is returned.
 */
package rux.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import rux.app.app.BaseActivity;
import rux.bom.ActivityState;
import rux.bom.OptData;
import rux.bom.QnrDataPos;
import rux.bom.QtnData;
import rux.bom.RewardObject;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.Symbol;
import rux.ws.Tuple;
import rux.ws.WSHelper;

/**
 * The survey screen: shows the questions of the survey in Global.pendingSurvey one at a time,
 * saves each answer and submits the survey after the last one.
 */
public class QnrActivity extends BaseActivity
{

    /**
     * Input views: mInput for typed answers, mSingle for radio buttons, mMulti for check boxes;
     * show makes only the one that fits the question visible.
     */
    TextView mText;
    TextView mProgress;
    EditText mInput;
    RadioGroup mSingle;
    LinearLayout mMulti;
    /**
     * Survey id taken from Global.pendingSurvey on load; every server call of this screen uses it.
     */
    private long qnrId;
    /**
     * Question on screen, whose answer Next saves; null before the first load and after
     * submission.
     */
    private QnrDataPos currentPos;
    private boolean busy = false;

    interface Job
    {
        Object run();
    }

    interface Done
    {
        void done(Object result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qnr);
        mText = findViewById(R.id.qnr_text);
        mProgress = findViewById(R.id.qnr_progress);
        mInput = findViewById(R.id.qnr_input);
        mSingle = findViewById(R.id.qnr_single);
        mMulti = findViewById(R.id.qnr_multi);
        findViewById(R.id.qnr_next).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onNext();
            }
        });
        findViewById(R.id.qnr_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onPrev(false);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The opener flags this screen when it has loaded a new survey.
        if (ActivityState.needsUpdate(QnrActivity.class))
        {
            // Cleared first, so a later return to this screen does not load the survey again from
            // its start.
            ActivityState.setNeedsUpdate(QnrActivity.class, false);
            qnrId = Global.pendingSurvey.getQnrData().getId();
            Global.campId = Global.pendingSurvey.getQnrData().getCampId();
            background(new Job()
            {
                public Object run()
                {
                    return WSHelper.gotoNextQtn(QnrActivity.this, qnrId);
                }
            }, new Done()
            {
                public void done(Object result)
                {
                    // A null position leaves the screen as it was, because show returns at once.
                    show((QnrDataPos) result);
                }
            });
        }
    }

    @Override
    public void onBackPressed()
    {
        onPrev(true);
    }

    /**
     * Runs job on the thread pool and done on the main thread. busy is cleared before done runs,
     * so done may start another call. Nothing cancels the task, so a late result still reaches
     * done.
     */
    private void background(final Job job, final Done done)
    {
        busy = true;
        new AsyncTask<Void, Void, Object>()
        {
            @Override
            protected Object doInBackground(Void... params)
            {
                return job.run();
            }

            @Override
            protected void onPostExecute(Object result)
            {
                busy = false;
                done.done(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Survey progress from the position's "percent" element; 100 marks the last question, and
     * onNext then submits instead of fetching further.
     */
    private static long percent(QnrDataPos pos)
    {
        return pos.getTuple().getElemByKey("percent").getIntVal();
    }

    private void show(QnrDataPos pos)
    {
        if (pos == null)
            return;
        currentPos = pos;
        QtnData qtn = pos.getCurrQtn();
        Symbol type = qtn.getType();
        mText.setText(qtn.getText());
        mProgress.setText(String.format(Locale.US, "%d%%", percent(pos)));
        // The answer saved on the question (okQtnAnswer) shows again when the walk comes back to it.
        Tuple saved = qtn.getAnswer();
        // Picked option names: every element of the saved tuple plus, for a non-array answer, its
        // own string value; pick questions compare these with option names.
        ArrayList<String> picked = new ArrayList<String>();
        for (int i = 0; i < saved.countElems(); i++)
            picked.add(saved.getElemByIndex(i).getStringVal());
        if (!saved.isArray())
            picked.add(saved.getStringVal());
        mInput.setText(saved.isArray() ? "" : saved.getStringVal());
        // The same groups serve every question, so the old options go before the new ones are
        // added.
        mSingle.removeAllViews();
        mMulti.removeAllViews();
        boolean spick = QtnData.SPICK_QTN.equals(type);
        boolean mpick = QtnData.MPICK_QTN.equals(type);
        mInput.setVisibility(spick || mpick ? View.GONE : View.VISIBLE);
        mSingle.setVisibility(spick ? View.VISIBLE : View.GONE);
        mMulti.setVisibility(mpick ? View.VISIBLE : View.GONE);
        mInput.setHint(QtnData.DATE_QTN.equals(type) ? getString(R.string.qnr_date_hint) : "");
        // The same field is reused, so its input type is set every time: signed digits for number
        // questions, the date keyboard for date questions and plain text for any other type.
        if (QtnData.NUMBER_QTN.equals(type))
            mInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        else if (QtnData.DATE_QTN.equals(type))
            mInput.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        else
            mInput.setInputType(InputType.TYPE_CLASS_TEXT);
        if (spick || mpick)
        {
            for (OptData opt : qtn.getPicklist().getOptions())
            {
                // Options marked not applicable are left out, so they can be neither picked nor
                // shown as saved.
                if (!opt.getApplicable())
                    continue;
                // The option's text is shown when it has one and its name otherwise; the name,
                // kept as the tag, is what gets saved and matched.
                String text = opt.getText() != null ? opt.getText() : opt.getName();
                CompoundButton box = spick ? new RadioButton(this) : new CheckBox(this);
                // A fresh id per button lets the RadioGroup track the checked one and lets answer
                // find it.
                box.setId(View.generateViewId());
                box.setText(text);
                box.setTag(opt.getName());
                box.setChecked(picked.contains(opt.getName()));
                (spick ? mSingle : mMulti).addView(box);
            }
        }
    }

    /**
     * The answer of the shown question as okQtnAnswer takes it: a value of null when nothing
     * was given. Throws ParseException (number or date) for text that does not read as one.
     */
    private Tuple answer(QtnData qtn) throws ParseException
    {
        Symbol type = qtn.getType();
        if (QtnData.SPICK_QTN.equals(type))
        {
            // With nothing checked the id is View.NO_ID and findViewById returns null, which gives
            // a null answer.
            View checked = mSingle.findViewById(mSingle.getCheckedRadioButtonId());
            return new Tuple("answer", "string", checked == null ? null : checked.getTag());
        }
        if (QtnData.MPICK_QTN.equals(type))
        {
            // Each checked box adds its option name; with none checked the answer is null, like an
            // empty field, so the required check in onNext applies.
            ArrayList<Tuple> opts = new ArrayList<Tuple>();
            for (int i = 0; i < mMulti.getChildCount(); i++)
            {
                CheckBox box = (CheckBox) mMulti.getChildAt(i);
                if (box.isChecked())
                    opts.add(new Tuple("opt", "string", box.getTag()));
            }
            return opts.isEmpty() ? new Tuple("answer", "string", null) : new Tuple("answer", "array", opts);
        }
        String text = mInput.getText().toString().trim();
        if (text.isEmpty())
            return new Tuple("answer", "string", null);
        if (QtnData.NUMBER_QTN.equals(type))
        {
            try
            {
                // For example "-12" becomes -12; "1.5", or a value outside the long range, becomes
                // a ParseException at offset 0.
                return new Tuple("answer", "int", Long.parseLong(text));
            }
            catch (NumberFormatException e)
            {
                throw new ParseException(text, 0);
            }
        }
        if (QtnData.DATE_QTN.equals(type))
        {
            // Non-lenient parsing rejects a day past the end of its month instead of rolling it
            // into the next month.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setLenient(false);
            return new Tuple("answer", "date", format.parse(text));
        }
        return new Tuple("answer", "string", text);
    }

    private void onNext()
    {
        if (busy || currentPos == null)
            return;
        // Captured before the call, so the answer is saved against the question that was shown.
        final QnrDataPos pos = currentPos;
        final QtnData qtn = pos.getCurrQtn();
        final Tuple answer;
        try
        {
            answer = answer(qtn);
        }
        catch (ParseException e)
        {
            Toast.makeText(this, QtnData.DATE_QTN.equals(qtn.getType()) ? R.string.qnr_bad_date : R.string.qnr_bad_number, Toast.LENGTH_SHORT).show();
            return;
        }
        // A missing answer stops here only for required questions; optional ones are saved as
        // null.
        if (answer.getValue() == null && !qtn.getOptional())
        {
            Toast.makeText(this, R.string.qnr_required, Toast.LENGTH_SHORT).show();
            return;
        }
        // Decided from the current question's progress: at 100 no further question is fetched.
        final boolean last = percent(pos) == 100;
        background(new Job()
        {
            public Object run()
            {
                // Saves the answer first, so the next question is fetched after the server has it.
                WSHelper.okQtnAnswer(QnrActivity.this, qnrId, answer, qtn.getOptional(), pos);
                QnrDataPos next = last ? null : WSHelper.gotoNextQtn(QnrActivity.this, qnrId);
                if (next != null)
                    return next;
                // The last question was answered (or none follows): the survey goes in.
                return new Object[] {WSHelper.submitSurvey(QnrActivity.this, qnrId, Util.getLocation(QnrActivity.this))};
            }
        }, new Done()
        {
            public void done(Object result)
            {
                // The two results are told apart by type. The one-element array wraps the submit
                // result, so a null reward still reaches submitted instead of failing the cast.
                if (result instanceof QnrDataPos)
                    show((QnrDataPos) result);
                else
                    submitted(((Object[]) result)[0]);
            }
        });
    }

    /**
     * Shows the reward's title and message, or the stock sent text when the reward has no title;
     * only OK closes the dialog, and OK leaves the screen.
     */
    private void submitted(Object reward)
    {
        String title = RewardObject.getTitle(reward, this);
        String message = RewardObject.getMessage(reward);
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(title != null ? title : getString(R.string.qnr_sent_title))
                .setMessage(title != null ? message : getString(R.string.qnr_sent_message))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        leave();
                    }
                })
                .show();
        // The survey state and currentPos are cleared at once, so a back press before OK simply
        // leaves.
        WSHelper.resetSurveyVariables();
        currentPos = null;
    }

    /**
     * Shows the previous question. Before the first one there is none: the Back button stays
     * on the question (its place is walked again, as gotoPrevQtn moved it), the system back
     * leaves the screen.
     */
    private void onPrev(final boolean leaveAtFirst)
    {
        if (busy)
            return;
        if (currentPos == null)
        {
            leave();
            return;
        }
        background(new Job()
        {
            public Object run()
            {
                QnrDataPos prev = WSHelper.gotoPrevQtn(QnrActivity.this, qnrId);
                if (prev == null && !leaveAtFirst)
                    prev = WSHelper.gotoCurrQtn(QnrActivity.this, qnrId);
                return prev;
            }
        }, new Done()
        {
            public void done(Object result)
            {
                // Only the system back leaves. For the Back button a null result goes to show,
                // which ignores it.
                if (result == null && leaveAtFirst)
                    leave();
                else
                    show((QnrDataPos) result);
            }
        });
    }

    /**
     * After a survey opened by deep link, MainActivity is opened before this screen finishes;
     * clearing the flag makes that happen only once.
     */
    private void leave()
    {
        if (Util.isDeeplinkInstance)
        {
            Util.isDeeplinkInstance = false;
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
