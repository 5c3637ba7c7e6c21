/*
 * Contract for a chart that builds its GraphicalView for a Context and reports a name and
 * description.
 */
package com.qualavo.chart;

import android.content.Context;

import org.achartengine.GraphicalView;

public interface IGeneralChart {

  public static final String NAME = "name";
  public static final String DESC = "desc";

  public GraphicalView create(Context context);
  public String getName();
  public String getDesc();

}
