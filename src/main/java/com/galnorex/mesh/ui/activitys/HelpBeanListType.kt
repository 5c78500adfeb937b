/*
 * Gson type token that lets a JSON array be parsed into ArrayList<HelpBean> despite generic type
 * erasure.
 */
package com.galnorex.mesh.ui.activitys

import com.google.gson.reflect.TypeToken
import com.galnorex.mesh.bean.help.HelpBean

class HelpBeanListType : TypeToken<ArrayList<HelpBean>>()
