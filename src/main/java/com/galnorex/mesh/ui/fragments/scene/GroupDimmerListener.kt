/*
 * Handles the callbacks of a three-channel dimmer pop-up for one group in a scene being built,
 * turning the panel's per-channel settings into commands and scene data. The switch and level
 * callbacks build an eight-byte channel layout under key "107" for the item's task map. They then
 * either try to publish a five-byte command to the mesh group through NortazoManager when online
 * with a gateway, or pass the same values to the fragment's onT3Lightsb. The start-setting
 * callback sends nothing and only saves the layout, the panel data and a five-byte scene payload
 * into the item. All three read the shared panelModeData and beanRef at call time.
 */
package com.galnorex.mesh.ui.fragments.scene

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.model.KxDevice
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean
import com.galnorex.mesh.bean.data2ui.SceneDataContent
import com.galnorex.mesh.bean.scene.SceneAddGroupUiBean
import com.galnorex.mesh.view.bottompop.T3DimmerControlPop
import com.tuya.smart.sdk.bean.GroupBean
import kotlin.jvm.internal.Ref

/**
 * item is the scene row being edited, fragment owns the list adapter and the offline send path,
 * and dimmerBottomUiBean supplies the channel flags, power states and levels. beanRef is read
 * through element on every callback, so the group bean it holds at that moment decides whether the
 * task map is written, and under which category.
 */
class GroupDimmerListener(private val item: SceneAddGroupUiBean,
                          private val fragment: SceneAddFragment,
                          private val dimmerBottomUiBean: T3DimmerBottomUiBean,
                          private val beanRef: Ref.ObjectRef<GroupBean?>)

    : T3DimmerControlPop.Listener {


    /**
     * Only postion 1, 2 or 4 can yield status 1, and then only when isOpen is true. item.isOn
     * follows the panel's three power states, not isOpen, so switching one channel off still
     * leaves the item on while another channel is on.
     */
    override fun onT3DimmerSwitch(isOpen: Boolean, postion: Int, level: Int) {
        item.Level = level;
        fragment.isSelect = true
        if (dimmerBottomUiBean.panelModeData.powerStateFirst == 1 || dimmerBottomUiBean.panelModeData.powerStateSecond == 1 || dimmerBottomUiBean.panelModeData.powerStateThird == 1) {
            item.isOn = true
        } else {
            item.isOn = false
        }
        // A new map is used here, so the task stored for the category replaces any earlier
        // entries, unlike the level and start-setting callbacks, which add to the existing map.
        var map: HashMap<String, Any> = LinkedHashMap()
        var bs: ByteArray
        var status = 0
        if (when (postion) {
                    1 -> isOpen
                    2 -> isOpen
                    4 -> isOpen
                    else -> false
                }) {
            status = 1
        }
        // The five-byte command is target, 1, action 1, status, level. Example: postion 2, isOpen
        // true and level 80 give bytes 02 01 01 01 50. toByte keeps the low eight bits, so a level
        // of 200 becomes C8.
        bs = byteArrayOf(postion.toByte(), 1, 1, status.toByte(), level.toByte())
        // The level byte is captured now because bs is replaced by the channel layout below, and
        // the mesh command later needs it.
        var result = bs[4]
        var StateFirst = if (dimmerBottomUiBean.panelModeData.powerStateFirst == 1)
            1 else 0
        var StateSecond = if (dimmerBottomUiBean.panelModeData.powerStateSecond == 1)
            1 else 0
        var StateThird = if (dimmerBottomUiBean.panelModeData.powerStateThird == 1)
            1 else 0
        var LevelFirst = dimmerBottomUiBean.panelModeData.levelFirst.toByte()
        var LevelSecond = dimmerBottomUiBean.panelModeData.levelSecond.toByte()
        var LevelThird = dimmerBottomUiBean.panelModeData.levelThird.toByte()

        // The eight-byte layout is three state/level pairs plus a fixed FF 00 pair, and a disabled
        // channel is written as FF 00. Example: first and third enabled, states 1 and 0, levels 60
        // and 30 give 01 3C FF 00 00 1E FF 00. When no channel is enabled, no branch matches and
        // bs keeps the five-byte command above.
        if (dimmerBottomUiBean.panelModeData.firstChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.secondChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bs = byteArrayOf(StateFirst.toByte(), LevelFirst, StateSecond.toByte(), LevelSecond, StateThird.toByte(), LevelThird, (-1).toByte(), 0x00)
        } else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.secondChannelEnabel
                &&
                !dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bs = byteArrayOf(StateFirst.toByte(), LevelFirst, StateSecond.toByte(), LevelSecond, (-1).toByte(), 0x00, (-1).toByte(), 0x00)
        } else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel
                &&
                !dimmerBottomUiBean.panelModeData.secondChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bs = byteArrayOf(StateFirst.toByte(), LevelFirst, (-1).toByte(), 0x00, StateThird.toByte(), LevelThird, (-1).toByte(), 0x00)
        } else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.secondChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bs = byteArrayOf((-1).toByte(), 0x00, StateSecond.toByte(), LevelSecond, StateThird.toByte(), LevelThird, (-1).toByte(), 0x00)
        } else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel
                &&
                !dimmerBottomUiBean.panelModeData.secondChannelEnabel
                &&
                !dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bs = byteArrayOf(StateFirst.toByte(), LevelFirst, (-1).toByte(), 0x00, (-1).toByte(), 0x00, (-1).toByte(), 0x00)
        } else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.secondChannelEnabel
                &&
                !dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bs = byteArrayOf((-1).toByte(), 0x00, StateSecond.toByte(), LevelSecond, (-1).toByte(), 0x00, (-1).toByte(), 0x00)
        } else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel
                &&
                !dimmerBottomUiBean.panelModeData.secondChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bs = byteArrayOf((-1).toByte(), 0x00, (-1).toByte(), 0x00, StateThird.toByte(), LevelThird, (-1).toByte(), 0x00)
        }

        var nnString = BinaryUtils.bytesToHexString(bs);
        map.put("107", nnString);
        if (map.get("1") != null) {
            map.remove("1")
        }

        // Without a group bean, the map is built but never stored in item.taskMap. The !! on the
        // product id throws if the bean has none.
        if (beanRef.element != null) {
            val s1 = beanRef.element?.getProductId()
            map.put("101", s1!!);

            item.taskMap?.put(beanRef.element!!.category, map)


        }


        // With a gateway online the command goes over the mesh. Otherwise the fragment sends it
        // itself with action code 1, matching the third command byte.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            // Rebuilds the same five bytes as the first bs, using the level byte saved in result.
            var meshNumberData = byteArrayOf(postion.toByte(), 1, 1, status.toByte(), result)
            var data = BinaryUtils.bytesToHexString(meshNumberData)

            var bean: GroupBean? = null;
            var productClassI = "";
            val groupList = NortazoManager.homeBean.getGroupList();
            // Finds the home's group by a name equal to the scene entity's name, not by gid. The
            // first name match ends the search, and if that group has no devices, bean stays null
            // and nothing is published. name!! throws if any group checked before the match has no
            // name.
            for (beanx in groupList) {
                //获取所有灯组
                var name = beanx.getName();
                if (name!!.equals(item.entity.name)) {
                    if (beanx.deviceBeans != null && beanx.deviceBeans.size > 0) {
                        productClassI = beanx.deviceBeans!![0].productId
                        bean = beanx;
                    }
                    break

                }
            }

            if (bean != null) {
                // The first device's product id selects how KxDevice wraps the hex command as data
                // point "105". publishDps then sends it to the group on the current mesh and
                // reports to SceneAddFragmentT3DimmerSwitchCallback.
                data = KxDevice.getCommandsByDps(productClassI, "105", data)
                NortazoManager.getInstance(fragment.getContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), bean, data, SceneAddFragmentT3DimmerSwitchCallback());


            }
        } else {
            // Offline or without a gateway, the group is addressed by its gid instead of its name.
            val gid = item.entity.gid;
            (fragment).onT3Lightsb(gid, postion, isOpen, level, 1)
        }
    }

    /**
     * Same flow as onT3DimmerSwitch with action byte 2. Any postion 1, 2 or 4 gives status 1 since
     * no on/off flag is passed, item.isOn is forced true, and the fragment is called with isOpen
     * true and action 2.
     */
    override fun onT3DimmerLevel(postion: Int, level: Int) {
        item.Level = level;
        fragment.isSelect = true
        item.isOn = true
        // Starts from the map already stored for the group's category so its other keys survive. A
        // fresh map is used only when none is stored or beanRef is empty.
        var map: HashMap<String, Any>? = LinkedHashMap()

        if (item != null) {
            if (beanRef.element != null) {
                map = item.taskMap.get(beanRef.element!!.category)
            }
            if (map == null) {
                map = LinkedHashMap()
            }
        }

        var bs: ByteArray
        var status = 0
        if (when (postion) {
                    1 -> true
                    2 -> true
                    4 -> true
                    else -> false
                }) {
            status = 1
        }
        // Example: postion 4 and level 50 give 04 01 02 01 32, while postion 3 gives status 0.
        bs = byteArrayOf(postion.toByte(), 1, 2, status.toByte(), level.toByte())
        var result = bs[4]
        var StateFirst = if (dimmerBottomUiBean.panelModeData.powerStateFirst == 1)
            1 else 0
        var StateSecond = if (dimmerBottomUiBean.panelModeData.powerStateSecond == 1)
            1 else 0
        var StateThird = if (dimmerBottomUiBean.panelModeData.powerStateThird == 1)
            1 else 0
        var LevelFirst = dimmerBottomUiBean.panelModeData.levelFirst.toByte()
        var LevelSecond = dimmerBottomUiBean.panelModeData.levelSecond.toByte()
        var LevelThird = dimmerBottomUiBean.panelModeData.levelThird.toByte()
        if (dimmerBottomUiBean.panelModeData.firstChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.secondChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bs = byteArrayOf(StateFirst.toByte(), LevelFirst, StateSecond.toByte(), LevelSecond, StateThird.toByte(), LevelThird, (-1).toByte(), 0x00)
        } else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.secondChannelEnabel
                &&
                !dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bs = byteArrayOf(StateFirst.toByte(), LevelFirst, StateSecond.toByte(), LevelSecond, (-1).toByte(), 0x00, (-1).toByte(), 0x00)
        } else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel
                &&
                !dimmerBottomUiBean.panelModeData.secondChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bs = byteArrayOf(StateFirst.toByte(), LevelFirst, (-1).toByte(), 0x00, StateThird.toByte(), LevelThird, (-1).toByte(), 0x00)
        } else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.secondChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bs = byteArrayOf((-1).toByte(), 0x00, StateSecond.toByte(), LevelSecond, StateThird.toByte(), LevelThird, (-1).toByte(), 0x00)
        } else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel
                &&
                !dimmerBottomUiBean.panelModeData.secondChannelEnabel
                &&
                !dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bs = byteArrayOf(StateFirst.toByte(), LevelFirst, (-1).toByte(), 0x00, (-1).toByte(), 0x00, (-1).toByte(), 0x00)
        } else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.secondChannelEnabel
                &&
                !dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bs = byteArrayOf((-1).toByte(), 0x00, StateSecond.toByte(), LevelSecond, (-1).toByte(), 0x00, (-1).toByte(), 0x00)
        } else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel
                &&
                !dimmerBottomUiBean.panelModeData.secondChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bs = byteArrayOf((-1).toByte(), 0x00, (-1).toByte(), 0x00, StateThird.toByte(), LevelThird, (-1).toByte(), 0x00)
        }
        var nnString = BinaryUtils.bytesToHexString(bs);
        map!!.put("107", nnString);
        // A map reused from taskMap may still hold key "1", so it is dropped here; the stored task
        // keeps the layout, the product id and any other earlier keys.
        if (map.get("1") != null) {
            map.remove("1")
        }
        if (beanRef.element != null) {
            val s1 = beanRef.element?.getProductId()
            map.put("101", s1!!);
            item.taskMap?.put(beanRef.element!!.category, map)
        }

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            var meshNumberData = byteArrayOf(postion.toByte(), 1, 2, status.toByte(), result)
            var data = BinaryUtils.bytesToHexString(meshNumberData)

            var bean: GroupBean? = null;
            var productClassI = "";
            val groupList = NortazoManager.homeBean.getGroupList();
            for (beanx in groupList) {
                //获取所有灯组
                var name = beanx.getName();
                if (name!!.equals(item.entity.name)) {
                    if (beanx.deviceBeans != null && beanx.deviceBeans.size > 0) {
                        productClassI = beanx.deviceBeans!![0].productId
                        bean = beanx;
                    }
                    break
                }
            }

            if (bean != null) {
                // Same publish path as the switch callback, but reported to
                // SceneAddFragmentT3DimmerLevelCallback.
                data = KxDevice.getCommandsByDps(productClassI, "105", data)
                NortazoManager.getInstance(fragment.getContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), bean, data, SceneAddFragmentT3DimmerLevelCallback());

            }
        } else {
            val gid = item.entity.gid
            (fragment).onT3Lightsb(gid, postion, true, level, 2)

        }
    }

    override fun onFindMe() {
    }

    /**
     * Saves the panel's current settings into the scene item without sending any command. With
     * every channel disabled it returns before touching item or fragment.
     */
    override fun onT3DimmerStartSetting() {

        if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel
                && !dimmerBottomUiBean.panelModeData.secondChannelEnabel
                && !dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {

            return
        }



        if (dimmerBottomUiBean.panelModeData.powerStateFirst == 1 || dimmerBottomUiBean.panelModeData.powerStateSecond == 1 || dimmerBottomUiBean.panelModeData.powerStateThird == 1) {
            item.isOn = true
        } else {
            item.isOn = false
        }
        // The item is marked selected while fragment.isSelect is cleared, the reverse of the
        // switch and level callbacks, which set it.
        item.isSelect = true



        fragment.isSelect = false
        var map: HashMap<String, Any>? = LinkedHashMap()

        if (item != null) {
            if (beanRef.element != null) {
                map = item.taskMap.get(beanRef.element!!.category)
            }
            if (map == null) {
                map = LinkedHashMap()
            }
        }


        // The early return guarantees that at least one channel is enabled, so one of the seven
        // branches below always replaces these zero bytes.
        var bs: ByteArray = byteArrayOf(0, 0, 0, 0, 0, 0, 0, 0)

        var StateFirst = if (dimmerBottomUiBean.panelModeData.powerStateFirst == 1)
            1 else 0
        var StateSecond = if (dimmerBottomUiBean.panelModeData.powerStateSecond == 1)
            1 else 0
        var StateThird = if (dimmerBottomUiBean.panelModeData.powerStateThird == 1)
            1 else 0
        var LevelFirst = dimmerBottomUiBean.panelModeData.levelFirst.toByte()
        var LevelSecond = dimmerBottomUiBean.panelModeData.levelSecond.toByte()
        var LevelThird = dimmerBottomUiBean.panelModeData.levelThird.toByte()


        if (dimmerBottomUiBean.panelModeData.firstChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.secondChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bs = byteArrayOf(StateFirst.toByte(), LevelFirst, StateSecond.toByte(), LevelSecond, StateThird.toByte(), LevelThird, (-1).toByte(), 0x00)
        } else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.secondChannelEnabel
                &&
                !dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bs = byteArrayOf(StateFirst.toByte(), LevelFirst, StateSecond.toByte(), LevelSecond, (-1).toByte(), 0x00, (-1).toByte(), 0x00)
        } else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel
                &&
                !dimmerBottomUiBean.panelModeData.secondChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bs = byteArrayOf(StateFirst.toByte(), LevelFirst, (-1).toByte(), 0x00, StateThird.toByte(), LevelThird, (-1).toByte(), 0x00)
        } else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.secondChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bs = byteArrayOf((-1).toByte(), 0x00, StateSecond.toByte(), LevelSecond, StateThird.toByte(), LevelThird, (-1).toByte(), 0x00)
        } else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel
                &&
                !dimmerBottomUiBean.panelModeData.secondChannelEnabel
                &&
                !dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bs = byteArrayOf(StateFirst.toByte(), LevelFirst, (-1).toByte(), 0x00, (-1).toByte(), 0x00, (-1).toByte(), 0x00)
        } else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.secondChannelEnabel
                &&
                !dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bs = byteArrayOf((-1).toByte(), 0x00, StateSecond.toByte(), LevelSecond, (-1).toByte(), 0x00, (-1).toByte(), 0x00)
        } else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel
                &&
                !dimmerBottomUiBean.panelModeData.secondChannelEnabel
                &&
                dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bs = byteArrayOf((-1).toByte(), 0x00, (-1).toByte(), 0x00, StateThird.toByte(), LevelThird, (-1).toByte(), 0x00)
        }



        var nnString = BinaryUtils.bytesToHexString(bs);
        map!!.put("107", nnString);
        if (map.get("1") != null) {
            map.remove("1")
        }

        if (beanRef.element != null) {
            val s1 = beanRef.element?.getProductId()
            map.put("101", s1!!);


            item.taskMap?.put(beanRef.element!!.category, map)
        }
        // The five-byte scene payload has a first byte of 0x12 when dimmerBottomUiBean.isOn is
        // true and 0x11 otherwise, and the remaining bytes are zero.
        bs = byteArrayOf(
                0,
                0,
                0,
                0,
                0)
        if (dimmerBottomUiBean.isOn) {
            bs[0] = 0x12.toByte()
        } else {
            bs[0] = 0x11.toByte()
        }
        // item takes the panel data, and the adapter is redrawn before sceneDataContent is
        // assigned.
        item.panelModeData = dimmerBottomUiBean.panelModeData

        fragment.deviceAdapter.notifyDataSetChanged()
        item.sceneDataContent = SceneDataContent(BinaryUtils.bytesToHexString(bs))

    }


}
