/*
 * Lists the stored alarms and lets the user add, edit or delete them. refreshAlarmList reads every
 * alarm from Database, sorts it with AlarmComparator and hands it to the adapter; it runs when the
 * view is created and on every resume. The button creates a new Alarm and opens SetUpAlarm once
 * camera, storage and phone state permissions are all held, and otherwise requests all three;
 * onRequestPermissionsResult then either continues the launch or shows one explanation dialog per
 * denied permission. A tap opens the tapped alarm, and a confirmed long press deletes it, notifies
 * AlarmServiceBroadcastReciever and refreshes the list.
 */
package com.zenvodor.talking_clock.ui.dialogs

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.alarm.adapter.AlarmAdapter
import app.ui.binding.AlarmBinding
import com.zenvodor.talking_clock.ui.SetUpAlarm
import za.co.zalvazo.alarm.Alarm
import za.co.zalvazo.alarm.database.Database
import za.co.zalvazo.alarm.service.AlarmServiceBroadcastReciever

class AlarmFragment : Fragment() {

    /**
     * Set to visible when the list is empty and to invisible otherwise, in refreshAlarmList.
     */
    var emptyText: TextView? = null
    /**
     * Created in onCreateView, so the safe calls on it do nothing before the view exists.
     */
    var alarmAdapter: AlarmAdapter? = null
    private var alarmListView: ListView? = null

    lateinit var binding: AlarmBinding

    /**
     * The combined request from the button uses 100, and each explanation dialog re-requests its
     * single permission under 101, 102 or 103, so onRequestPermissionsResult can tell the cases
     * apart.
     */
    private val alarmPermissionCode = 100
    private val storagePermissionCode = 101
    private val phonePermissionCode = 102
    private val cameraPermissionCode = 103

    private fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasPhoneStatePermission(): Boolean {
        return ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // The adapter, the listeners and the initial refresh all hang off this binding, and its
        // root view is what onCreateView returns.
        binding = AlarmBinding.inflate(layoutInflater)

        val fab = binding.fab
        alarmAdapter = AlarmAdapter(this)
        emptyText = binding.emptyView

        // This takes us to the SetUpAlarm Activity.
        fab.setOnClickListener {
            // If any one of the three permissions is missing, all three are requested together, in
            // the order camera, storage, phone state. That order fixes indices 0, 1 and 2 in
            // onRequestPermissionsResult.
            if (hasCameraPermission() && hasPhoneStatePermission() && hasStoragePermission()) {
                val alarm = Alarm()
                //Go to activity.
                val intent = Intent(context, SetUpAlarm::class.java)
                // The extra key "alarm" is shared by all three launch paths, and putExtra only
                // accepts Alarm if it is Serializable or Parcelable.
                intent.putExtra("alarm", alarm)
                startActivity(intent)
            } else {
                requestPermissions(arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
                ),
                alarmPermissionCode)
            }
        }
        alarmListView = binding.listView
        alarmListView?.isLongClickable = true
        alarmListView?.onItemLongClickListener = AdapterView.OnItemLongClickListener {
            _, view, position, _ ->

            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            // The position indexes the adapter's list, which is the sorted list from
            // refreshAlarmList.
            val alarm = alarmAdapter?.getItem(position) as Alarm
            //Create delete dialog
            val deleteDialog = AlertDialog.Builder(context)
            deleteDialog.setTitle("Delete")
            deleteDialog.setMessage("Delete this alarm?")
            // The delete runs before refreshAlarmList, so the refresh's Database.getAll no longer
            // returns this alarm.
            deleteDialog.setPositiveButton("Ok") { _, _ ->
                //Delete alarm.
                Database.init(context)
                Database.delete(alarm)
                sendAlarmBroadcast()

                //Redraw the listView.
                refreshAlarmList()
            }
            // Cancel only closes the dialog, and the alarm is kept.
            deleteDialog.setNegativeButton("Cancel",DismissListener )
            deleteDialog.show()
            //Return true to consume the click event. In this case the
            // onListItemClick listener is not called anymore.
            true
        }
        //Create and populate a List of alarm objects.
        refreshAlarmList()
        // A broadcast is sent every time the view is created, as well as after each delete.
        sendAlarmBroadcast()
        //Attach the alarmAdapter to the list.
        alarmListView?.adapter = alarmAdapter
        //Set the listener that will start the SetUpAlarm Activity.
        alarmListView?.onItemClickListener = AdapterView.OnItemClickListener {
            _, view, position, _ ->
            //Send the alarm to the activity.
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            // A tap passes the stored alarm rather than a new one, so SetUpAlarm opens with that
            // alarm's data.
            val alarm = alarmAdapter!!.getItem(position) as Alarm
            //Go to activity.
            val intent = Intent(context, SetUpAlarm::class.java)
            intent.putExtra("alarm", alarm)
            startActivity(intent)
        }
        return binding.rootView
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun onDestroy() {
        // Database.deactivate runs once per fragment destruction, after the Database.init calls
        // made in refreshAlarmList and in the delete handler.
        Database.deactivate()
        super.onDestroy()
    }

    // Callback function for RequestPermissionsResult
    override fun onRequestPermissionsResult(requestCode:Int,
                                            permissions:Array<String>, grantResults:IntArray) {
        super.onRequestPermissionsResult(
            requestCode, permissions, grantResults)

        // For the combined request, the results come back in the order requested: 0 is camera, 1
        // is storage, 2 is phone state.
        if (requestCode == alarmPermissionCode) {

            // Only when all three are granted does the same launch as the button happen.
            if (grantResults.isNotEmpty()&&grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                val alarm = Alarm()
                //Go to activity.
                val intent = Intent(context, SetUpAlarm::class.java)
                intent.putExtra("alarm", alarm)
                startActivity(intent)
            }
            // Each denied permission gets its own dialog, so up to three dialogs can be shown one
            // after another. Its Grant button re-requests just that permission under its own code.
            if (grantResults.isNotEmpty()&&grantResults[0]
                == PackageManager.PERMISSION_DENIED) {
                val permissionDialog = AlertDialog.Builder(activity)
                permissionDialog.setTitle("Need Camera Permission")
                permissionDialog.setMessage("This app needs camera "+
                            "permission for using Flash light")
                permissionDialog.setPositiveButton("Grant") { dialog, which ->
                    dialog.cancel()
                    requestPermissions(arrayOf(
                        Manifest.permission.CAMERA
                    ), cameraPermissionCode)

                }
                // Cancel just closes this dialog, and no further request is made.
                permissionDialog.setNegativeButton("Cancel",CancelListener )
                permissionDialog.show()
            }
            if (grantResults.isNotEmpty()&&grantResults[1]
                        == PackageManager.PERMISSION_DENIED) {
                val permissionDialog = AlertDialog.Builder(activity)
                permissionDialog.setTitle("Need Storage Permission")
                permissionDialog.setMessage("This app needs storage "+
                        "permission for setting Alarm")
                permissionDialog.setPositiveButton("Grant") { dialog, which ->
                    dialog.cancel()
                    requestPermissions(arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), storagePermissionCode)

                }
                permissionDialog.setNegativeButton("Cancel", CancelStorageListener )
                permissionDialog.show()
            }
            if (grantResults.isNotEmpty()&&grantResults[2]
                        == PackageManager.PERMISSION_DENIED) {
                val permissionDialog = AlertDialog.Builder(activity)
                permissionDialog.setTitle("Need Phone State Permission")
                permissionDialog.setMessage("This app needs phone state "+
                        "permission for handling alarm during call")
                permissionDialog.setPositiveButton("Grant") { dialog, which ->
                    dialog.cancel()
                    requestPermissions(arrayOf(
                        Manifest.permission.READ_PHONE_STATE
                    ), phonePermissionCode)

                }
                permissionDialog.setNegativeButton("Cancel", CancelPhoneListener )
                permissionDialog.show()
            }
        }else if (requestCode == cameraPermissionCode) {
            if (grantResults.isNotEmpty()&&grantResults[0]
                == PackageManager.PERMISSION_DENIED) {
            }
        } else if (requestCode == storagePermissionCode) {
        }
    }

    /**
     * Returning from SetUpAlarm resumes this fragment, so the list then shows any alarm saved
     * there.
     */
    override fun onResume() {
        super.onResume()
        refreshAlarmList()
    }

    /**
     * The intent names the receiver class, so the broadcast is delivered only to
     * AlarmServiceBroadcastReciever. The null permission means the receiver needs no permission to
     * get it.
     */
    fun sendAlarmBroadcast() {
        //Notify the AlarmServiceBroadcastReciever.
        val intent = Intent(context,
                AlarmServiceBroadcastReciever::class.java)
        try {
            requireContext().sendBroadcast(intent, null)
        } catch (ex:NullPointerException) {
        }
    }

    /**
     * sortWith sorts the returned list in place before the adapter gets it. For example, stored
     * times "10:00" and "08:30" end up as "08:30" then "10:00".
     */
    fun refreshAlarmList() {
        //Create and populate a List of alarm objects.
        Database.init(context)
        val alarmList = Database.getAll()
        alarmList.sortWith(AlarmComparator)
        alarmAdapter?.setAlarms(alarmList)

        // runOnUiThread runs the block at once when called on the UI thread, and posts it
        // otherwise.
        requireActivity().runOnUiThread {
            alarmAdapter?.notifyDataSetChanged()
            // Zero alarms makes the empty text visible, and one or more hides it.
            if (alarmList.size > 0) {
                emptyText?.visibility = View.INVISIBLE
            } else {
                emptyText?.visibility = View.VISIBLE
            }

        }
    }
}
