/*
 * Holds one survey question (type, text, weight) for the sync layer. applyValues copies matching
 * keys from a ContentValues row after the base class handles its own, and getUri, getProjection
 * and getSortOrder tell the base class which provider path, columns and order to use.
 */
package edu.ku.spencer.spencertourapp.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ixdevio.sync.SyncEntity;

import edu.ku.spencer.spencertourapp.App;
import edu.ku.spencer.spencertourapp.data.TourContentProvider;

/**
 * A question in the survey.
 */
public class SurveyQuestion extends SyncEntity
{
    private String type, question;
    private int weight;

    public SurveyQuestion()
    {
        super();
        this.type = "";
        this.question = "";
        this.weight = 0;
    }

    public void setType(String text) {
        type = text;
    }

    public void setQuestion(String text) {
        question = text;
    }

    public void setWeight(int num) {
        weight = num;
    }
    @Override
    public void applyValues(ContentValues values)
    {
        super.applyValues(values);

        // Each field changes only when its key is present, so a partial row leaves the other
        // fields untouched.
        if (values.containsKey("type")) {
            setType(values.getAsString("type"));
        }
        if (values.containsKey("question")) {
            setQuestion(values.getAsString("question"));
        }
        // A present weight must be a non-null integer, because the Integer from getAsInteger is
        // unboxed into an int.
        if (values.containsKey("weight")) {
            setWeight(values.getAsInteger("weight"));
        }
    }

    public String getType() {return type;}
    public String getQuestion() {return question;}


    @Override
    public Context getContext() {
        return App.getInstance().getApplicationContext();
    }

    @Override
    public Uri getUri() {
        return TourContentProvider.buildUri("survey/");
    }

    @Override
    public String[] getProjection() {
        return withBaseColumns(new String[] { "type", "question", "weight" });
    }

    @Override
    public String getSortOrder() {
        // Questions with equal weight are ordered by their text.
        return "weight, question";
    }
}
