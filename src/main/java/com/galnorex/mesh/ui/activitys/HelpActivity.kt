/*
 * Shows a three-level help browser inside one activity: a list of category titles, then the
 * entries of the chosen category, then a detail page of captions and pictures for one entry. All
 * help content is parsed once with Gson into helpBeanList, from one of two embedded JSON literals
 * chosen by LUtils.isZh. Taps on the RecyclerView move one level deeper by raising level and
 * refilling the shared datas list, and onBackPressed lowers level and undoes the same steps, so
 * level and secondLevel together record where the user is. onCreate must call setContentView
 * before the init methods, because every view reference they touch comes from that layout.
 */
package com.galnorex.mesh.ui.activitys

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.base.DefaultAdapter
import com.galnorex.mesh.bean.help.HelpBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.utils.GetResourcesUtils
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.ScreenUtils
import com.galnorex.mesh.utils.rxfamily.RxBus

import kotlinx.android.synthetic.main.activity_help.*
import kotlinx.android.synthetic.main.item_me.view.*

class HelpActivity : BaseActivity() {
    // Holds the row strings: category titles at level 0 and the sub_titles of one category at
    // level 1. The adapter below receives this instance when it is built, and the code never
    // replaces the list; it only clears and refills it, then calls notifyDataSetChanged, so the
    // rows track whatever this list holds.
    private val datas = arrayListOf<String>()
    // Built as a field initializer, so it already exists when onCreate runs; initRecy can attach
    // it and initData can notify it without any null handling. It has a single item delegate that
    // both inflates and binds every row, so the category list and the entry list share one row
    // look.
    val adapter = object : DefaultAdapter<String>(datas) {
        // Returns the one delegate used for every position, so the list has a single row type and
        // no per-position view switching.
        override fun getItemViewDelegate(): AdapterItemDelegate<String> {
            // Delegate that pairs row creation (onCreateView) with row binding (onBindView); the
            // adapter calls the first when it needs a new row view and the second each time a row
            // shows a string from datas.
            return object : AdapterItemDelegate<String> {
                /**
                 * Runs for every row the RecyclerView binds; position is the row index in datas
                 * and data is the string at that index. It resets the click handler, text,
                 * background and arrow on each call, because rows are recycled and a reused view
                 * would otherwise keep the settings of the row it showed before.
                 */
                override fun onBindView(view: View, data: String, position: Int, listener: ((view: View, data: String, position: Int) -> Unit)?) {
                    // The whole row view takes the tap, not only the text. The ?. operator makes
                    // the tap do nothing when no listener was passed in. The lambda captures this
                    // bind's view, data and position, which is why the handler is set again on
                    // every bind instead of once in onCreateView.
                    view.setOnClickListener { listener?.invoke(view, data, position) }
                    // Inside this block textview and cst resolve through the synthetic item_me
                    // imports against this row view, and context and resources are those of the
                    // row view.
                    with(view) {
                        // The row text is the raw string from datas, so at level 0 it is a
                        // category title such as ROOM and at level 1 an entry sub_title such as
                        // How to add new room?.
                        textview.text = data
                        // Rows alternate backgrounds by index parity: positions 0, 2, 4 get
                        // bg_setting_blue and positions 1, 3, 5 get bg_setting_blue1. Because the
                        // choice depends only on position, the pattern restarts from row 0 each
                        // time datas is refilled for a new level.
                        cst.background = ContextCompat.getDrawable(context, if (position % 2 == 0) R.drawable.bg_setting_blue else R.drawable.bg_setting_blue1)
                        // A drawable is fetched on every bind and cast to BitmapDrawable, so
                        // R.drawable.for_left has to resolve to a bitmap image; any other drawable
                        // type makes this cast throw ClassCastException during binding.
                        val angle = (ContextCompat.getDrawable(context, R.drawable.for_left) as BitmapDrawable)
                        angle.gravity = Gravity.RIGHT
                        // The target density must be set before the next call reads the size,
                        // because intrinsicWidth and intrinsicHeight are scaled from the bitmap's
                        // own density to the target density; swapping these two calls would size
                        // the bounds for the wrong density.
                        angle.setTargetDensity(resources.displayMetrics)
                        // setCompoundDrawables, unlike setCompoundDrawablesWithIntrinsicBounds,
                        // draws a drawable with exactly the bounds it already has; without this
                        // setBounds call the bounds stay empty and the arrow would not appear.
                        angle.setBounds(0, 0, angle.intrinsicWidth, angle.intrinsicHeight)
                        // Passing null for the left, top and bottom slots clears them, so each row
                        // ends up with only the arrow at the right of its text, even when the view
                        // was recycled.
                        textview.setCompoundDrawables(null, null, angle, null)
                    }
                }

                /**
                 * Inflates one row from item_me. The parent is passed so the root's layout
                 * attributes are turned into proper layout params, while attachToRoot is false
                 * because the RecyclerView adds the row itself; attaching it here as well would
                 * leave the view with a parent already when the RecyclerView tries to add it.
                 */
                override fun onCreateView(parent: ViewGroup): View {
                    return LayoutInflater.from(parent.context).inflate(R.layout.item_me, parent, false)
                }
            }
        }
    }
    // Depth of the help screen: 0 lists categories, 1 lists the entries of one category, 2 shows
    // one entry's detail page. Only the item click handler raises it and only onBackPressed lowers
    // it, each by exactly one step, so it moves 0 to 1 to 2 and back the same way.
    private var level = 0
    // Index into helpBeanList of the category opened at level 0. It stays fixed while at levels 1
    // and 2, so the entry tapped at level 1 and the title restored when going back from level 2
    // are both read from the same category. Returning to level 0 does not reset it; the next
    // category tap overwrites it.
    private var secondLevel = 0
    // Sets up the screen in a fixed order: layout, status bar, title bar, list, then data. Each
    // step depends on the one before it having run, as noted below.
    override fun onCreate(savedInstanceState: Bundle?) {
        // The base class runs first so anything BaseActivity prepares exists before this screen's
        // own setup.
        super.onCreate(savedInstanceState)
        // Must come before every later call, since mainTitleTv, leftIv, rightIv, recyclerView,
        // scrollView and detailRoot are all looked up in this layout through the synthetic
        // imports; touching them earlier would find no views.
        setContentView(R.layout.activity_help)
        // initImmersionBar comes from BaseActivity and is called once the content view is set.
        initImmersionBar()
        // Sets the fixed title bar state for level 0; the click handler and onBackPressed later
        // overwrite the title text as the level changes.
        initTitle()
        // The list is wired before data arrives, so the notifyDataSetChanged call in initData
        // reaches an adapter that is already attached to recyclerView.
        initRecy()
        // Fills helpBeanList and the first rows last. No row can be tapped before this runs,
        // because datas is empty until then, so the click handler never reads helpBeanList before
        // it is assigned.
        initData()
    }

    // Whole parsed help tree, assigned only in initData. The click handler and onBackPressed read
    // it; as a lateinit property, any read before initData has run throws
    // UninitializedPropertyAccessException.
    private lateinit var helpBeanList: ArrayList<HelpBean>
    // Builds helpBeanList from an embedded JSON array and shows its category titles. Each category
    // has title and content; each content item has nav_title, sub_title and sub_content;
    // sub_content has child_title, child_nav_title and a child_content list of help_image and
    // help_content pairs. These keys match the HelpBean property names the code reads, and Gson
    // binds JSON keys to properties by name, so renaming a key on only one side leaves that
    // property without a value after parsing.
    fun initData() {
        // The first literal, holding Chinese text, is parsed when LUtils.isZh returns true,
        // otherwise the English one. Both list eight categories in the same order, but entries
        // differ: English GROUP has 5 entries against 4, and English How to create a new user? has
        // 11 steps against 7, so indexes mean different things per locale. Kotlin escapes become
        // JSON escapes: \\r\\n turns into CR LF in the parsed text, giving line breaks on screen.
        // The anonymous TypeToken subclass keeps the ArrayList<HelpBean> element type, which
        // erasure would otherwise drop.
        helpBeanList = Gson().fromJson(
            if (LUtils.isZh(this)) {"[\n" +
                    "    {\n" +
                    "        \"title\": \"设备\",\n" +
                    "        \"content\": [\n" +
                    "            {\n" +
                    "                \"nav_title\": \" 帮助-设备\",\n" +
                    "                \"sub_title\": \"如何添加新设备？\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_device_1\",\n" +
                    "                            \"help_content\": \" 点击\\\"+\\\"按钮添加设备\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_device_2\",\n" +
                    "                            \"help_content\": \" 选择设备，然后点击\\\"添加\\\"\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \" 帮助-设备\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \" 帮助-设备\",\n" +
                    "                \"sub_title\": \" 如何打开/关闭设备？\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \" 如何打开/关闭设备？\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_turn_on_device_1\",\n" +
                    "                            \"help_content\": \"点击以打开，然后再次点击以关闭\\r\\n黄色-开启模式\\r\\n黑色-关闭模式\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_turn_on_device_2\",\n" +
                    "                            \"help_content\": \" 选择设备，然后点击\\\"完成\\\"\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \" 帮助-设备\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \" 帮助-设备\",\n" +
                    "                \"sub_title\": \"如何编辑设备？\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何编辑设备？\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_device_1\",\n" +
                    "                            \"help_content\": \"点击并按住图标\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_device_2\",\n" +
                    "                            \"help_content\": \"点击\\\"编辑\\\"按钮以更改名称，图标\\r\\n和其他设置\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \" 帮助-设备\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \" 帮助-设备\",\n" +
                    "                \"sub_title\": \"如何将设备添加到分组/房间/场景？\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何将设备添加到分组/房间/场景？\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_device_to_group_1\",\n" +
                    "                            \"help_content\": \"点击\\\"添加至\\\"按钮\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_device_to_group_2\",\n" +
                    "                            \"help_content\": \"选择设备，然后点击\\\"下一项\\\"按钮\\r\\n（您可以选择多个设备）\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_device_to_group_3\",\n" +
                    "                            \"help_content\": \"\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_device_to_group_4\",\n" +
                    "                            \"help_content\": \"选择目的地\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \" 帮助-设备\"\n" +
                    "                }\n" +
                    "            }\n" +
                    "        ]\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"title\": \"分组\",\n" +
                    "        \"content\": [\n" +
                    "            {\n" +
                    "                \"nav_title\": \"帮助-分组\",\n" +
                    "                \"sub_title\": \"如何添加新的分组\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何添加新的分组\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_group_1\",\n" +
                    "                            \"help_content\": \"点击\\\"+\\\"按钮以添加分组\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_group_2\",\n" +
                    "                            \"help_content\": \"选择\\\"添加设备\\\"按钮以添加设备\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_group_3\",\n" +
                    "                            \"help_content\": \"选择设备，然后点击\\\"添加\\\"按钮\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_group_4\",\n" +
                    "                            \"help_content\": \"\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_group_5\",\n" +
                    "                            \"help_content\": \"添加后，点击\\\"保存\\\"按钮\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-分组\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"帮助-分组\",\n" +
                    "                \"sub_title\": \"如何开启/关闭分组？\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何开启/关闭分组？\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_turn_on_group_1\",\n" +
                    "                            \"help_content\": \"点击以打开，然后再次点击以关闭\\r\\n黄色-开启模式\\r\\n黑色-关闭模式\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-分组\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"帮助-分组\",\n" +
                    "                \"sub_title\": \"如何控制普通分组？\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何控制普通分组？\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_control_common_group\",\n" +
                    "                            \"help_content\": \"点击并按住图标\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-分组\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"帮助-分组\",\n" +
                    "                \"sub_title\": \"如何编辑分组\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何编辑分组\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_group_1\",\n" +
                    "                            \"help_content\": \"点击并按住图标\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_group_2\",\n" +
                    "                            \"help_content\": \"点击\\\"编辑\\\"按钮以更改名称，图标\\r\\n和其他设置\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-分组\"\n" +
                    "                }\n" +
                    "            }\n" +
                    "        ]\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"title\": \"房间\",\n" +
                    "        \"content\": [\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-房间\",\n" +
                    "                \"sub_title\": \"如何添加新的房间\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何添加新的房间\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_room_1\",\n" +
                    "                            \"help_content\": \"点击\\\"+\\\"以添加房间\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_room_2\",\n" +
                    "                            \"help_content\": \"选择您需要的房间数量\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_room_3\",\n" +
                    "                            \"help_content\": \"点击\\\"保存\\\"按钮\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-房间\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-房间\",\n" +
                    "                \"sub_title\": \"如何将设备添加到房间？\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何将设备添加到房间？\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_device_into_room_1\",\n" +
                    "                            \"help_content\": \"1. 点击\\\"房间\\\"区域\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_device_into_room_2\",\n" +
                    "                            \"help_content\": \"2. 点击\\\"编辑\\\"按钮\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_device_into_room_3\",\n" +
                    "                            \"help_content\": \"3. 点击\\\"添加设备\\\"按钮\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_device_into_room_4\",\n" +
                    "                            \"help_content\": \"选择设备，然后点击\\\"添加\\\"按钮\\r\\n（您可以选择多个设备）\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_device_into_room_5\",\n" +
                    "                            \"help_content\": \"\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-房间\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-房间\",\n" +
                    "                \"sub_title\": \"如何添加新楼层？\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何添加新楼层？\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_floor_1\",\n" +
                    "                            \"help_content\": \"点击\\\"编辑\\\"按钮编辑楼层\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_floor_2\",\n" +
                    "                            \"help_content\": \"点击\\\"添加楼层\\\"按钮\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_floor_3\",\n" +
                    "                            \"help_content\": \"\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_floor_4\",\n" +
                    "                            \"help_content\": \"\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-房间\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-房间\",\n" +
                    "                \"sub_title\": \"如何编辑房间？\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何编辑房间？\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_room_1\",\n" +
                    "                            \"help_content\": \"1. 点击\\\"房间\\\"区域\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_room_2\",\n" +
                    "                            \"help_content\": \"2. 点击\\\"编辑\\\"按钮以更改名称，图标\\r\\n和其他设置\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-房间\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-房间\",\n" +
                    "                \"sub_title\": \"如何编辑楼层？\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何编辑楼层？\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_floor\",\n" +
                    "                            \"help_content\": \"点击\\\"编辑\\\"按钮更改名称，添加\\r\\n并删除房间\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-房间\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-房间\",\n" +
                    "                \"sub_title\": \"如何在房间中编辑设备？\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何在房间中编辑设备？\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_device_in_room_1\",\n" +
                    "                            \"help_content\": \"1. 点击\\\"房间\\\"区域\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_device_in_room_2\",\n" +
                    "                            \"help_content\": \"点击并按住设备\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-房间\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-房间\",\n" +
                    "                \"sub_title\": \"如何在房间中控制设备？\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何在房间中控制设备？\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_control_device_in_room_1\",\n" +
                    "                            \"help_content\": \"1. 点击\\\"房间\\\"区域\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_control_device_in_room_2\",\n" +
                    "                            \"help_content\": \"点击并拖动设备\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-房间\"\n" +
                    "                }\n" +
                    "            }\n" +
                    "        ]\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"title\": \"场景\",\n" +
                    "        \"content\": [\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-场景\",\n" +
                    "                \"sub_title\": \"如何添加新场景？\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何添加新场景？\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_scene_1\",\n" +
                    "                            \"help_content\": \"点击\\\"+\\\"按钮以添加场景\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_scene_2\",\n" +
                    "                            \"help_content\": \"点击\\\"添加设备\\\"按钮\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_scene_3\",\n" +
                    "                            \"help_content\": \"选择设备/分组\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_scene_4\",\n" +
                    "                            \"help_content\": \"设置设备，然后点击\\\"保存\\\"按钮\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_scene_5\",\n" +
                    "                            \"help_content\": \"点击\\\"保存\\\"按钮以保存新场景\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-场景\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-场景\",\n" +
                    "                \"sub_title\": \"如何开启场景？\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何开启场景？\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_trun_on_scene\",\n" +
                    "                            \"help_content\": \"点击以开启\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-场景\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-场景\",\n" +
                    "                \"sub_title\": \"如何编辑场景\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何编辑场景\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_scene\",\n" +
                    "                            \"help_content\": \"点击并按住图标进入编辑 \\r\\n页面\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-场景\"\n" +
                    "                }\n" +
                    "            }\n" +
                    "        ]\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"title\": \"计时器\",\n" +
                    "        \"content\": [\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-计时器\",\n" +
                    "                \"sub_title\": \"如何添加新计时器？\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何添加新计时器？\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_timer_1\",\n" +
                    "                            \"help_content\": \"点击\\\"+\\\"按钮以添加计时器\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_timer_2\",\n" +
                    "                            \"help_content\": \"点击\\\"添加内容\\\"按钮\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_timer_3\",\n" +
                    "                            \"help_content\": \"选择设备，然后点击\\\"保存\\\"按钮\\r\\n（您可以选择多个设备）\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_timer_4\",\n" +
                    "                            \"help_content\": \"设置操作，然后点击\\\"下一项\\\"按钮\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_timer_5\",\n" +
                    "                            \"help_content\": \"设置时间，然后点击\\\"保存\\\"按钮\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_timer_6\",\n" +
                    "                            \"help_content\": \"点击\\\"保存\\\"按钮以保存新计时器\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-计时器\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-计时器\",\n" +
                    "                \"sub_title\": \"如何编辑计时器\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何编辑计时器\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_timer_1\",\n" +
                    "                            \"help_content\": \"点击\\\"计时器\\\"\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_timer_2\",\n" +
                    "                            \"help_content\": \"点击\\\"编辑\\\"按钮\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-计时器\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-计时器\",\n" +
                    "                \"sub_title\": \"如何删除计时器？\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何删除计时器？\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_delete_timer\",\n" +
                    "                            \"help_content\": \"向左滑动\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-计时器\"\n" +
                    "                }\n" +
                    "            }\n" +
                    "        ]\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"title\": \"联动\",\n" +
                    "        \"content\": [\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-联动\",\n" +
                    "                \"sub_title\": \"如何添加新联动\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何添加新联动\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_schedule_1\",\n" +
                    "                            \"help_content\": \"点击\\\"+\\\"按钮以添加联动\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_schedule_2\",\n" +
                    "                            \"help_content\": \"点击\\\"添加设备\\\"按钮\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_schedule_3\",\n" +
                    "                            \"help_content\": \"选择一个设备，然后设置此设备\\r\\n（您可以选择多个设备）\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_schedule_4\",\n" +
                    "                            \"help_content\": \"\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_schedule_5\",\n" +
                    "                            \"help_content\": \"点击并设置\\\"开始/停止时间\\\"，然后点击\\r\\n\\\"下一项\\\"按钮\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_schedule_6\",\n" +
                    "                            \"help_content\": \"设置时段范围，然后点击\\\"保存\\\"按钮\\r\\n在此页面中，您可以将时段范围设置为\\r\\n 天（从星期一到星期日）和\\r\\n您也可以将期间范围设置为一年内的日期范围\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_schedule_7\",\n" +
                    "                            \"help_content\": \"点击\\\"保存\\\"按钮以保存新联动\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-联动\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-联动\",\n" +
                    "                \"sub_title\": \"如何编辑联动\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何编辑联动\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_schedule\",\n" +
                    "                            \"help_content\": \"点击联动\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-联动\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-联动\",\n" +
                    "                \"sub_title\": \"如何删除联动\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何删除联动\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_delete_schedule\",\n" +
                    "                            \"help_content\": \"向左滑动\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-联动\"\n" +
                    "                }\n" +
                    "            }\n" +
                    "        ]\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"title\": \"设置\",\n" +
                    "        \"content\": [\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-设置\",\n" +
                    "                \"sub_title\": \"用户资料\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"用户资料\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"\",\n" +
                    "                            \"help_content\": \"用户名：4-20个字符（字母/数字/\\r\\n符号/空格）\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"\",\n" +
                    "                            \"help_content\": \"密码：4-20位数字（字母/数字）\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-设置\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-设置\",\n" +
                    "                \"sub_title\": \"网络\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"网络\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"\",\n" +
                    "                            \"help_content\": \"您最多可以创建10个网络，如果\\r\\n您有10个以上的网络，则您需要\\r\\n清除一个现有的网络。\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"\",\n" +
                    "                            \"help_content\": \"当您清除网络时，该网络中的所有配置\\r\\n将会丢失。\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"\",\n" +
                    "                            \"help_content\": \"要登录并控制网络，您必须位于Casta网络内小于30米的范围内。\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-设置\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-设置\",\n" +
                    "                \"sub_title\": \"分享\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"分享\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"\",\n" +
                    "                            \"help_content\": \"所有者：分享二维码\\r\\n访客：扫描二维码\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"\",\n" +
                    "                            \"help_content\": \"确保二个应用程序设备都在同一\\r\\nWIFI上。\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-设置\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-设置\",\n" +
                    "                \"sub_title\": \"固件升级\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"固件升级\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"\",\n" +
                    "                            \"help_content\": \"确保与设备的距离小于\\r\\n 3米。\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"\",\n" +
                    "                            \"help_content\": \"设备列表按信号强度排序。\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-设置\"\n" +
                    "                }\n" +
                    "            }\n" +
                    "        ]\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"title\": \"其他\",\n" +
                    "        \"content\": [\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-通用\",\n" +
                    "                \"sub_title\": \"如何登入\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何登入\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_sign_in_1\",\n" +
                    "                            \"help_content\": \"输入用户名与密码\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_sign_in_2\",\n" +
                    "                            \"help_content\": \"点击\\\"登入\\\"按钮\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-通用\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-通用\",\n" +
                    "                \"sub_title\": \"如何创建一个新用户？\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何创建一个新用户？\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_create_new_user_1\",\n" +
                    "                            \"help_content\": \"点击\\\"创建一个新用户\\\"\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_create_new_user_2\",\n" +
                    "                            \"help_content\": \"输入信息，然后点击\\\"注册\\\"按钮\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_create_new_user_3\",\n" +
                    "                            \"help_content\": \"注册方法1：\\r\\n 1.点击\\\"加入现有网络\\\" \\r\\n (要加入已创建的现有网络 \\r\\n 这个网络由您的朋友或家人或 \\r\\n 其他人创建）\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_create_new_user_7\",\n" +
                    "                            \"help_content\": \"注册方法2：\\r\\n 1.点击\\\"创建新网络\\\"\\r\\n（当您获得一些新的Casta产品，而\\r\\n您没有任何现有网络）\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_create_new_user_8\",\n" +
                    "                            \"help_content\": \"输入网络名称与网络密码，然后\\r\\n点击\\\"保存\\\"按钮\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_create_new_user_9\",\n" +
                    "                            \"help_content\": \"\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_create_new_user_10\",\n" +
                    "                            \"help_content\": \"注册方法3：\\r\\n 1.点击\\\"转到用户帐户\\\"按钮\\r\\n（如果您没有任何Casta产品\\r\\n或现有网络）\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-通用\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"常见问题解答-通用\",\n" +
                    "                \"sub_title\": \"如何重新设置密码？\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"如何重新设置密码？\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_reset_password_1\",\n" +
                    "                            \"help_content\": \"点击\\\"忘记密码?\\\"\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_reset_password_2\",\n" +
                    "                            \"help_content\": \"输入信息，然后点击\\\"重新设置\\\"按钮\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_reset_password_3\",\n" +
                    "                            \"help_content\": \"\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_reset_password_4\",\n" +
                    "                            \"help_content\": \"输入新密码，然后点击\\\"保存\\\"按钮\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_reset_password_5\",\n" +
                    "                            \"help_content\": \"\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"帮助-通用\"\n" +
                    "                }\n" +
                    "            }\n" +
                    "        ]\n" +
                    "    }\n" +
                    "]\n"} else {"[\n" +
                    "    {\n" +
                    "        \"title\": \"DEVICE\",\n" +
                    "        \"content\": [\n" +
                    "            {\n" +
                    "                \"nav_title\": \"HELP - DEVICE\",\n" +
                    "                \"sub_title\": \"How to add new device?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to add new device?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_device_1\",\n" +
                    "                            \"help_content\": \"1. Tap the \\\"+\\\" button to add device\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_device_2\",\n" +
                    "                            \"help_content\": \"2. Select the device and tap \\\"DONE\\\"\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - DEVICE\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"HELP - DEVICE\",\n" +
                    "                \"sub_title\": \"How to turn on/off device?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to turn on/off device?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_turn_on_device_1\",\n" +
                    "                            \"help_content\": \"1. Tap to turn on and tap again to turn off \\r\\n Yellow - turn on mode \\r\\n Black - turn off mode\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_turn_on_device_2\",\n" +
                    "                            \"help_content\": \"2. Select the device and tap \\\"DONE\\\"\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - DEVICE\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"HELP - DEVICE\",\n" +
                    "                \"sub_title\": \"How to edit device?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to edit device?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_device_1\",\n" +
                    "                            \"help_content\": \"1. Tap and hold the icon\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_device_2\",\n" +
                    "                            \"help_content\": \"2. Tap the \\\"EDIT\\\" button to change name, icon \\r\\n and other settings \"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - DEVICE\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"HELP - DEVICE\",\n" +
                    "                \"sub_title\": \"How to add device to group/room/scene?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to add device to group/room/scene?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_device_to_group_1\",\n" +
                    "                            \"help_content\": \"1. Tap the \\\"ADD TO\\\" button\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_device_to_group_2\",\n" +
                    "                            \"help_content\": \"2. Select the device and tap \\\"NEXT\\\" button \\r\\n (You can choose multiple devices)\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_device_to_group_3\",\n" +
                    "                            \"help_content\": \"\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_device_to_group_4\",\n" +
                    "                            \"help_content\": \"3. Select the destination\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - DEVICE\"\n" +
                    "                }\n" +
                    "            }\n" +
                    "        ]\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"title\": \"GROUP\",\n" +
                    "        \"content\": [\n" +
                    "            {\n" +
                    "                \"nav_title\": \"HELP - GROUP\",\n" +
                    "                \"sub_title\": \"How to add new group?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to add new group?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_group_1\",\n" +
                    "                            \"help_content\": \"1. Tap the \\\"+\\\" button to add group\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_group_2\",\n" +
                    "                            \"help_content\": \"2. Select \\\"ADD DEVICE\\\" button to add device\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_group_3\",\n" +
                    "                            \"help_content\": \"3. Select the device and tap \\\"ADD\\\" button\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_group_4\",\n" +
                    "                            \"help_content\": \"\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_group_5\",\n" +
                    "                            \"help_content\": \"4. After adding, tap \\\"SAVE\\\" button\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - GROUP\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"HELP - GROUP\",\n" +
                    "                \"sub_title\": \"How to turn on/off group?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to turn on/off group?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_turn_on_group_1\",\n" +
                    "                            \"help_content\": \"1. Tap to turn on and tap again to turn off \\r\\n Yellow - turn on mode \\r\\n Black - turn off mode\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_turn_on_group_2\",\n" +
                    "                            \"help_content\": \"2. Tap the button to turn on/off all groups\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - GROUP\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"HELP - GROUP\",\n" +
                    "                \"sub_title\": \"How to control common group?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to control common group?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_control_common_group\",\n" +
                    "                            \"help_content\": \"1. Tap and hold the icon\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - GROUP\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"HELP - GROUP\",\n" +
                    "                \"sub_title\": \"How to edit group?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to edit group?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_group_1\",\n" +
                    "                            \"help_content\": \"1. Tap and hold the icon\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_group_2\",\n" +
                    "                            \"help_content\": \"2. Tap the \\\"EDIT\\\" button to change name, icon \\r\\n and other settings \"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - GROUP\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"HELP - GROUP\",\n" +
                    "                \"sub_title\": \"How to add group to room/scene?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to add group to room/scene?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_group_to_room_1\",\n" +
                    "                            \"help_content\": \"1. Tap the \\\"ADD TO\\\" button\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_group_to_room_2\",\n" +
                    "                            \"help_content\": \"2. Select the group and tap \\\"NEXT\\\" button \\r\\n (You can choose multiple devices)\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_group_to_room_3\",\n" +
                    "                            \"help_content\": \"\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_group_to_room_4\",\n" +
                    "                            \"help_content\": \"3. Select the destination\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - GROUP\"\n" +
                    "                }\n" +
                    "            }\n" +
                    "        ]\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"title\": \"ROOM\",\n" +
                    "        \"content\": [\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - ROOM\",\n" +
                    "                \"sub_title\": \"How to add new room?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to add new room?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_room_1\",\n" +
                    "                            \"help_content\": \"1. Tap the \\\"+\\\" button to add room\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_room_2\",\n" +
                    "                            \"help_content\": \"2. Select how many rooms you want\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_room_3\",\n" +
                    "                            \"help_content\": \"3. Click \\\"SAVE\\\" button\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - ROOM\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - ROOM\",\n" +
                    "                \"sub_title\": \"How to add devices into the room?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to add devices into the room?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_device_into_room_1\",\n" +
                    "                            \"help_content\": \"1. Tap the “ROOM” area\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_device_into_room_2\",\n" +
                    "                            \"help_content\": \"2. Tap the “EDIT” button\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_device_into_room_3\",\n" +
                    "                            \"help_content\": \"3. Tap the “ADD DEVICE” button\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_device_into_room_4\",\n" +
                    "                            \"help_content\": \"4. Select the device and tap \\\"ADD\\\" button \\r\\n (You can choose multiple devices)\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_device_into_room_5\",\n" +
                    "                            \"help_content\": \"\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - ROOM\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - ROOM\",\n" +
                    "                \"sub_title\": \"How to add new floor?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to add new floor?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_floor_1\",\n" +
                    "                            \"help_content\": \"1. Tap the \\\"edit\\\" button to edit floor\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_floor_2\",\n" +
                    "                            \"help_content\": \"2. Tap the \\\"ADD FLOOR\\\" button\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_floor_3\",\n" +
                    "                            \"help_content\": \"3. Edit floor name, room and tap \\\"SAVE\\\" button\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_floor_4\",\n" +
                    "                            \"help_content\": \"\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - ROOM\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - ROOM\",\n" +
                    "                \"sub_title\": \"How to edit room?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to edit room?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_room_1\",\n" +
                    "                            \"help_content\": \"1. Tap the “ROOM” area\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_room_2\",\n" +
                    "                            \"help_content\": \"2. Tap the “EDIT” button to change name, icon \\r\\n and other settings\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - ROOM\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - ROOM\",\n" +
                    "                \"sub_title\": \"How to edit floor?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to edit floor?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_floor\",\n" +
                    "                            \"help_content\": \"1. Tap the \\\"edit\\\" button to change name, add \\r\\n and remove rooms\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - ROOM\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - ROOM\",\n" +
                    "                \"sub_title\": \"How to edit device in room?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to edit device in room?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_device_in_room_1\",\n" +
                    "                            \"help_content\": \"1. Tap the “ROOM” area\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_device_in_room_2\",\n" +
                    "                            \"help_content\": \"2. Tap and hold the device\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - ROOM\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - ROOM\",\n" +
                    "                \"sub_title\": \"How to control device in room?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to control device in room?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_control_device_in_room_1\",\n" +
                    "                            \"help_content\": \"1. Tap the “ROOM” area\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_control_device_in_room_2\",\n" +
                    "                            \"help_content\": \"2. Tap and drag the device\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - ROOM\"\n" +
                    "                }\n" +
                    "            }\n" +
                    "        ]\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"title\": \"SCENE\",\n" +
                    "        \"content\": [\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - SCENE\",\n" +
                    "                \"sub_title\": \"How to add new scene?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to add new scene?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_scene_1\",\n" +
                    "                            \"help_content\": \"1. Tap the \\\"+\\\" button to add scene\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_scene_2\",\n" +
                    "                            \"help_content\": \"2. Tap \\\"ADD DEVICE\\\" button\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_scene_3\",\n" +
                    "                            \"help_content\": \"3. Select the device/group\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_scene_4\",\n" +
                    "                            \"help_content\": \"4. Set up the device and tap the \\\"SAVE\\\" button\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_scene_5\",\n" +
                    "                            \"help_content\": \"5. Tap the \\\"SAVE\\\" button to save the new scene\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - SCENE\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - SCENE\",\n" +
                    "                \"sub_title\": \"How to turn on scene?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to turn on scene?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_trun_on_scene\",\n" +
                    "                            \"help_content\": \"1. Tap to turn on\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - SCENE\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - SCENE\",\n" +
                    "                \"sub_title\": \"How to edit scene?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to edit scene?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_scene\",\n" +
                    "                            \"help_content\": \"1. Tap and hold the icon to enter the editing \\r\\npage\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - SCENE\"\n" +
                    "                }\n" +
                    "            }\n" +
                    "        ]\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"title\": \"TIMER\",\n" +
                    "        \"content\": [\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - TIMER\",\n" +
                    "                \"sub_title\": \"How to add new timer?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to add new timer?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_timer_1\",\n" +
                    "                            \"help_content\": \"1. Tap the \\\"+\\\" button to add timer\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_timer_2\",\n" +
                    "                            \"help_content\": \"2. Tap \\\"ADD DEVICE\\\" button\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_timer_3\",\n" +
                    "                            \"help_content\": \"3. Select the device and tap \\\"SAVE\\\" button \\r\\n (You can choose multiple devices)\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_timer_4\",\n" +
                    "                            \"help_content\": \"4. Setup action and tap the \\\"NEXT\\\" button\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_timer_5\",\n" +
                    "                            \"help_content\": \"5. Set up time and tap \\\"SAVE\\\" button\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_timer_6\",\n" +
                    "                            \"help_content\": \"6. 4. Tap the \\\"SAVE\\\" button to save the new timer\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - TIMER\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - TIMER\",\n" +
                    "                \"sub_title\": \"How to edit timer?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to edit timer?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_timer_1\",\n" +
                    "                            \"help_content\": \"1. Tap the \\\"TIMER\\\"\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_timer_2\",\n" +
                    "                            \"help_content\": \"2. Tap the \\\"EDIT\\\" button \"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - TIMER\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - TIMER\",\n" +
                    "                \"sub_title\": \"How to delete timer?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to delete timer?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_delete_timer\",\n" +
                    "                            \"help_content\": \"1. Swap to the left\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - TIMER\"\n" +
                    "                }\n" +
                    "            }\n" +
                    "        ]\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"title\": \"SCHEDULE\",\n" +
                    "        \"content\": [\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - SCHEDULE\",\n" +
                    "                \"sub_title\": \"How to add new schedule?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to add new schedule?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_schedule_1\",\n" +
                    "                            \"help_content\": \"1. Tap the \\\"+\\\" button to add timer\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_schedule_2\",\n" +
                    "                            \"help_content\": \"2. Tap \\\"ADD DEVICE\\\" button\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_schedule_3\",\n" +
                    "                            \"help_content\": \"3. Select the device and set up the device \\r\\n (You can choose multiple devices)\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_schedule_4\",\n" +
                    "                            \"help_content\": \"\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_schedule_5\",\n" +
                    "                            \"help_content\": \"4. Tap and set up \\\"Start/Stop Time\\\" and tap \\r\\n \\\"NEXT\\\"button\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_schedule_6\",\n" +
                    "                            \"help_content\": \"5. Set up Period Range and tap \\\"SAVE\\\" button \\r\\n In this page, you can set up period range as \\r\\n day which is from Monday to Sunday, and \\r\\n you can set up period range as date which \\r\\n a range within a year\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_schedule_7\",\n" +
                    "                            \"help_content\": \"6. Tap the \\\"SAVE\\\" button to save new schedule\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - SCHEDULE\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - SCHEDULE\",\n" +
                    "                \"sub_title\": \"How to edit schedule?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to edit schedule?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_edit_schedule\",\n" +
                    "                            \"help_content\": \"1. Tap the schedule\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - SCHEDULE\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - SCHEDULE\",\n" +
                    "                \"sub_title\": \"How to delete schedule?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to delete schedule?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_delete_schedule\",\n" +
                    "                            \"help_content\": \"1. Swap to the left\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - SCHEDULE\"\n" +
                    "                }\n" +
                    "            }\n" +
                    "        ]\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"title\": \"SETTINGS\",\n" +
                    "        \"content\": [\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - SETTINGS\",\n" +
                    "                \"sub_title\": \"User profile\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"User profile settings\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"\",\n" +
                    "                            \"help_content\": \"1. User name: 4-20 characters (letter/number/\\r\\nsymbol/space)\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"\",\n" +
                    "                            \"help_content\": \"2. Password: 4-20 digits (letter/number)\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - SETTINGS\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - SETTINGS\",\n" +
                    "                \"sub_title\": \"Network\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"Network\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"\",\n" +
                    "                            \"help_content\": \"1. You can create maximum 10 networks, if \\r\\nyou have more than 10 networks, you have \\r\\n to clear one of the existing network.\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"\",\n" +
                    "                            \"help_content\": \"2. When you clear a network, all configurations \\r\\n in this network will be lost.\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"\",\n" +
                    "                            \"help_content\": \"3. To log in and control a network, you must be \\r\\n within the range of casta network less than\\r\\n 30 meters.\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - SETTINGS\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - SETTINGS\",\n" +
                    "                \"sub_title\": \"Sync\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"Sync\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"\",\n" +
                    "                            \"help_content\": \"1. Owner: Share QR code \\r\\n Guest: Scan QR code\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"\",\n" +
                    "                            \"help_content\": \"2. Make sure both app devices are on the same \\r\\n WIFI.\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - SETTINGS\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - SETTINGS\",\n" +
                    "                \"sub_title\": \"Firmware Update\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"Firmware Update\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"\",\n" +
                    "                            \"help_content\": \"1. Ensure the distance to the device is less than \\r\\n 3 meters.\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"\",\n" +
                    "                            \"help_content\": \"2. Device list is ordered by signal strength.\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - SETTINGS\"\n" +
                    "                }\n" +
                    "            }\n" +
                    "        ]\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"title\": \"GENERAL\",\n" +
                    "        \"content\": [\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - GENERAL\",\n" +
                    "                \"sub_title\": \"How to sign in\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to sign in\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_sign_in_1\",\n" +
                    "                            \"help_content\": \"1. Input username and password\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_sign_in_2\",\n" +
                    "                            \"help_content\": \"2. Tap \\\"SIGN IN\\\" button\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - GENERAL\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - GENERAL\",\n" +
                    "                \"sub_title\": \"How to create a new user?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to create a new user?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_create_new_user_1\",\n" +
                    "                            \"help_content\": \"1. Tap \\\"Create a new user\\\"\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_create_new_user_2\",\n" +
                    "                            \"help_content\": \"2. Input information and tap \\\"SIGN UP\\\" button\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_create_new_user_3\",\n" +
                    "                            \"help_content\": \"SIGN UP METHOD 1:\\r\\n 1. Tap \\\"Join an existing network\\\" \\r\\n (when you want to join an existing network \\r\\n which is created by your friends or family or\\r\\n others）\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_create_new_user_4\",\n" +
                    "                            \"help_content\": \"2. Tap \\\"SCAN QR CODE\\\" or \\\"INPUT PASSWORD\\\" \\r\\n button. Scan QR code, you can get all the \\r\\n configurations. Input password, you can only \\r\\n get the device list in this network\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_create_new_user_5\",\n" +
                    "                            \"help_content\": \"3. Input password: Input password and tap the \\r\\n \\\"SAVE\\\" button\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_create_new_user_6\",\n" +
                    "                            \"help_content\": \"\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_create_new_user_7\",\n" +
                    "                            \"help_content\": \"SIGN UP METHOD 2: \\r\\n 1. Tap \\\"Create a new network\\\" \\r\\n (When you get some new casta products and \\r\\n you don't have any existing networks)\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_create_new_user_8\",\n" +
                    "                            \"help_content\": \"2. Input network name and network pin, then\\r\\n press \\\"SAVE\\\" button\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_create_new_user_9\",\n" +
                    "                            \"help_content\": \"\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_add_new_device_2\",\n" +
                    "                            \"help_content\": \"3. Select device and tap \\\"DONE\\\" to go to \\r\\n homepage \\r\\n (ensure the distance to the device is less \\r\\n than 3 meters)\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_create_new_user_10\",\n" +
                    "                            \"help_content\": \"SIGN UP METHOD 3: \\r\\n 1. Tap \\\"Go to user account\\\" button \\r\\n (When you don't have any casta products \\r\\n and existing network)\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - GENERAL\"\n" +
                    "                }\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"nav_title\": \"FAQ - GENERAL\",\n" +
                    "                \"sub_title\": \"How to reset password?\",\n" +
                    "                \"sub_content\": {\n" +
                    "                    \"child_title\": \"How to reset password?\",\n" +
                    "                    \"child_content\": [\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_reset_password_1\",\n" +
                    "                            \"help_content\": \"1. Tap \\\"Forgot password?\\\"\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_reset_password_2\",\n" +
                    "                            \"help_content\": \"2. Input information and tap \\\"RESET\\\" button\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_reset_password_3\",\n" +
                    "                            \"help_content\": \"\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_reset_password_4\",\n" +
                    "                            \"help_content\": \"3. Input new password and tap \\\"SAVE\\\" button\"\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"help_image\": \"how_to_reset_password_5\",\n" +
                    "                            \"help_content\": \"\"\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"child_nav_title\": \"HELP - GENERAL\"\n" +
                    "                }\n" +
                    "            }\n" +
                    "        ]\n" +
                    "    }\n" +
                    "]\n"}
            , object :
                TypeToken<ArrayList<HelpBean>>() {}.type)
        // Appends each category title in array order, so row i at level 0 is helpBeanList[i]; for
        // the English literal that is 8 rows, DEVICE through GENERAL. It does not clear datas
        // first, so it expects an empty list; a second call would show every category twice.
        helpBeanList.forEach { datas.add(it.title) }
        // Needed because datas was changed outside the adapter; without this the RecyclerView
        // keeps showing its old, empty row set.
        adapter.notifyDataSetChanged()
    }

    // Attaches the adapter and layout manager and installs the single tap handler that drives
    // forward navigation. The handler decides what a tap means only from level, and for level 0
    // and level 1 it reads helpBeanList at the tapped position.
    fun initRecy() {
        recyclerView.adapter = adapter
        // A RecyclerView lays out no rows without a layout manager; LinearLayoutManager with this
        // context gives a vertical list.
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Only position is used; it is the tapped row index in datas. No taps arrive at level 2
        // because recyclerView is hidden there, so in practice the handler sees level 0 or level
        // 1.
        adapter.setOnItemClickListener { _, _, _, position ->
            when (level) {
                // Level 0: position indexes a category, since initData and the level 1 back step
                // both fill datas from helpBeanList in the same order.
                0 -> {
                    // Level is raised first; nothing else in this branch reads it, so the order
                    // only matters for keeping the state in step with the screen being built.
                    level++
                    secondLevel = position
                    // The old category titles are cleared before refilling; without this the entry
                    // sub_titles would be appended after the titles and row positions would no
                    // longer match content indexes.
                    datas.clear()
                    // Example with the English literal: tapping row 2 picks ROOM, whose content
                    // holds 7 entries, so the list becomes 7 rows from How to add new room? to How
                    // to control device in room?.
                    val bean = helpBeanList.get(secondLevel)
                    // Copies each entry's sub_title in content order, so row j at level 1 is
                    // content[j], which the level 1 branch below depends on.
                    bean.content.forEach {
                        datas.add(it.sub_title)
                    }
                    // Redraws the list with the entries; the same RecyclerView and adapter serve
                    // both list levels, only datas changes.
                    adapter.notifyDataSetChanged()
                    // The header takes nav_title from the first entry, so every category needs at
                    // least one entry; an empty content list would make content[0] throw
                    // IndexOutOfBoundsException. For ROOM this shows FAQ - ROOM, rendered in
                    // capitals because initTitle turned on isAllCaps.
                    mainTitleTv.text = bean.content[0].nav_title
                }
                else -> {
                    // Moves to level 2, the only level at which onBackPressed removes the detail
                    // views and shows the list again.
                    level++
                    val childContent = helpBeanList.get(secondLevel).content[position].sub_content
                    // Here the header uses child_nav_title rather than nav_title, so it can change
                    // on entering the page: for an English ROOM entry it goes from FAQ - ROOM to
                    // HELP - ROOM.
                    mainTitleTv.text = childContent.child_nav_title
                    // The list is hidden and scrollView shown; the level 2 back step reverses
                    // exactly these two visibility changes.
                    recyclerView.visibility = View.GONE
                    scrollView.visibility = View.VISIBLE
                    // Creates the page heading view. The steps below are built inside this with
                    // block, so context there is this heading's context, which is the activity.
                    // Example: the English How to add devices into the room? has 5 steps, so
                    // detailRoot receives 1 heading, 5 captions and 5 images, 11 views in all.
                    with(TextView(this)) {
                        // title
                        text = childContent.child_title
                        // Colour is set in code because these views are created here rather than
                        // inflated from a layout.
                        setTextColor(Color.WHITE)
                        // The view is added before its layoutParams are cast, because a view only
                        // gets layout params when added to a parent; before that layoutParams is
                        // null and the cast in the margin step would fail. The cast also relies on
                        // detailRoot handing out LinearLayout.LayoutParams.
                        detailRoot.addView(this)
                        // Centers the text horizontally within the TextView's own bounds.
                        gravity = Gravity.CENTER_HORIZONTAL//设置textView在布局的位置为居中
                        (layoutParams as LinearLayout.LayoutParams).setMargins(0, ScreenUtils.dip2px(context, 14f), 0, ScreenUtils.dip2px(context, 10f))
                        // content
                        childContent.child_content.forEach {
                            // One caption per step, created before its image so each step reads as
                            // text above its picture, in child_content order.
                            with(TextView(context)) {
                                // The text can span several lines where the JSON held \r\n, and it
                                // can be empty, as for how_to_add_device_to_group_3; an empty
                                // caption is still added and keeps its margins.
                                text = it.help_content
                                setTextColor(Color.WHITE)
                                // Same order as for the heading: add first, then cast and adjust
                                // the params the parent just assigned; the changed margins apply
                                // at the next layout pass.
                                detailRoot.addView(this)
                                (layoutParams as LinearLayout.LayoutParams).setMargins(ScreenUtils.dip2px(context, 30f), 0, 0, ScreenUtils.dip2px(context, 5f))
                            }
                            // One image per step, placed directly after its caption.
                            with(ImageView(context)) {
                                // Lets the ImageView resize its bounds to keep the picture's
                                // aspect ratio instead of keeping a fixed box around a scaled
                                // image.
                                adjustViewBounds = true
                                // The drawable id comes from GetResourcesUtils.getDrawableId for
                                // the step's help_image name, such as how_to_sign_in_1; the same
                                // lookup runs for the SETTINGS steps, whose help_image is an empty
                                // string.
                                setImageResource(GetResourcesUtils.getDrawableId(context, it.help_image))
                                // Added before the cast for the same reason as the captions; the
                                // bottom margin from 18f separates one step from the next caption.
                                detailRoot.addView(this)
                                (layoutParams as LinearLayout.LayoutParams).setMargins(0, 0, 0, ScreenUtils.dip2px(context, 18f))
                            }
                        }
                    }
                }
            }
        }
    }

    // Sets the level 0 title and wires both title bar buttons. It runs once from onCreate; later
    // title changes come from the click handler and onBackPressed, which write to the same
    // mainTitleTv.
    fun initTitle() {
        // The R.string.help text is the level 0 heading; the level 1 back step sets the same
        // resource again when returning here.
        mainTitleTv.setText(R.string.help)
        // Stays on for the whole activity, because the same TextView is reused at every level;
        // English nav titles and child titles are therefore shown upper-cased, while text without
        // case, such as Chinese, is unaffected.
        mainTitleTv.isAllCaps = true
        // leftIv is made visible and given the back icon here because this screen uses it as its
        // back button.
        with(leftIv) {
            visibility = View.VISIBLE
            setImageResource(R.drawable.galnorex_navigation_back)
        }
        // Only the image is set for rightIv; its visibility is not changed here, so whether it
        // shows depends on the layout.
        rightIv.setImageResource(R.drawable.navigation_home)
        // Goes through onBackPressed rather than finish, so the on-screen back arrow steps back
        // one level exactly like the system back key, and only closes the screen from level 0.
        leftIv.setOnClickListener { onBackPressed() }
        // Leaves help entirely from any level: the activity is closed and a ReturnHomePage event
        // is posted on the RxBus, whatever level the user is at.
        rightIv.setOnClickListener {
            // finish only schedules the close and does not stop this lambda, so the event on the
            // next line is still sent.
            finish()
            // RxEvents.ReturnHomePage is posted on the RxBus instance from RxBus.get(); what
            // happens next is up to its subscribers.
            RxBus.get().send(RxEvents.ReturnHomePage())
        }
    }

    // Handles both the system back key and the leftIv arrow, stepping back exactly one level each
    // time and restoring the views and title of the level it returns to.
    override fun onBackPressed() {
        when (level) {
            // At the top level there is nothing to go back to, so the activity is closed.
            0 -> finish()
            // From an entry list back to the category list.
            1 -> {
                // Lowered to 0 so the next tap is handled again as a category choice.
                level--
                datas.clear()
                // Rebuilt from helpBeanList in the same order as initData, so row indexes again
                // match category indexes for the next tap at level 0.
                helpBeanList.forEach { datas.add(it.title) }
                // Restores the level 0 heading set by initTitle.
                mainTitleTv.setText(R.string.help)
                // Redraws after datas was swapped back to category titles.
                adapter.notifyDataSetChanged()
            }
            // From a detail page back to the entry list of secondLevel.
            2 -> {
                // Lowered to 1 so the next tap opens an entry of the same category again.
                level--
                detailRoot.removeAllViews()
                // Restores the level 1 header from the category's first entry, the same value the
                // level 0 tap set, e.g. FAQ - ROOM after leaving an English ROOM page whose header
                // was HELP - ROOM.
                mainTitleTv.text = helpBeanList.get(secondLevel).content[0].nav_title
                // datas was not changed while the detail page was open and still holds this
                // category's sub_titles, so showing the list again needs no refill or notify.
                recyclerView.visibility = View.VISIBLE
                // Hides the detail area again, reversing the visibility swap done when the entry
                // was opened.
                scrollView.visibility = View.GONE
            }
            else -> {
                // Any other level value falls back to the inherited back handling.
                super.onBackPressed()
            }
        }
    }
}
