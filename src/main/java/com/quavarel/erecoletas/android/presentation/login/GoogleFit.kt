/*
 * Reads fitness and health readings from Google Fit's history API and turns them into FitItem
 * lists. A type key string is mapped to a Fit data type, an aggregate type, a field and a
 * permission check. getDiscreteData reads raw points, while getContinuousData reads one aggregated
 * bucket per day. Both start the time window at the stored last sync or at a fixed start day when
 * nothing has been synced, then block on the history task. They return null when permission is
 * missing, no data comes back, or any exception occurs. All times passed around are epoch seconds,
 * converted with the toMilliseconds and toSeconds extensions.
 */
package com.quavarel.erecoletas.android.presentation.login

import android.app.Application
import android.text.format.DateUtils
import android.util.Log
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.HistoryClient
import com.google.android.gms.fitness.data.Bucket
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.data.HealthDataTypes
import com.google.android.gms.fitness.data.HealthFields
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.Tasks
import com.quavarel.erecoletas.android.ext.toMilliseconds
import com.quavarel.erecoletas.android.ext.toSeconds
import com.quavarel.erecoletas.android.googleFit.GoogleHealthAccount
import com.quavarel.erecoletas.core.domain.model.FitItem
import com.quavarel.erecoletas.core.domain.usecase.google_fit.GetGoogleFitDataUseCase
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import org.koin.core.KoinComponent

/**
 * One shared instance comes from getInstance, and the Fit data use case is resolved through Koin.
 */
class GoogleFit(private val application: Application) : KoinComponent {

    companion object {

        /**
         * Log tag used for the permission, exception and value-parsing messages below.
         */
        const val TAG = "Fit"

        /** Last sync value meaning no sync has happened yet */
        const val NONE_LAST_SYNC_TIME = 0L

        /** TIME IN HOUR (24 FORMAT)  */
        const val LAST_HOUR_OF_DAY = 23

        /**
         * Used for both the minute and the second when getSpecificHourOfDay moves a time to the
         * end of its day.
         */
        const val LAST_MINUTE_AND_SECOND_OF_DAY = 59

        /**
         * Used for the hour, minute and second when getSpecificHourOfDay moves a time to the start
         * of its day.
         */
        const val FIRST_HOUR_MINUTE_AND_SECOND_OF_DAY = 0

        /**
         * Volatile so a thread reading outside the lock in getInstance sees an instance that
         * another thread has fully published.
         */
        @Volatile
        private var instance: GoogleFit? = null

        /**
         * Callers pass these type keys, and each mapping function below matches on them with a
         * when. The key passed in is also copied as the type of every FitItem produced.
         */
        var STEP_COUNT_CADENCE       = "STEP_COUNT_CADENCE"
        var MOVE_MINUTES             = "MOVE_MINUTES"
        var DISTANCE_DELTA           = "DISTANCE_DELTA"
        var BASAL_METABOLIC_RATE     = "BASAL_METABOLIC_RATE"
        var BODY_FAT_PERCENTAGE      = "BODY_FAT_PERCENTAGE"
        var HEIGHT                   = "HEIGHT"
        var WEIGHT                   = "WEIGHT"
        var STEPS                    = "STEPS"
        var CALORIES_EXPENDED        = "CALORIES_EXPENDED"
        var HEART_RATE               = "HEART_RATE"
        var BODY_TEMPERATURE         = "BODY_TEMPERATURE"
        var BLOOD_PRESSURE_SYSTOLIC  = "BLOOD_PRESSURE_SYSTOLIC"
        var BLOOD_PRESSURE_DIASTOLIC = "BLOOD_PRESSURE_DIASTOLIC"
        var BLOOD_OXYGEN             = "BLOOD_OXYGEN"
        var BLOOD_GLUCOSE            = "BLOOD_GLUCOSE"

        /**
         * Double-checked locking: the first read avoids the lock, and the second read inside
         * synchronized ensures only one GoogleFit is created.
         */
        fun getInstance(application: Application) =
            instance ?: synchronized(this) {
                instance ?: GoogleFit(application).also { instance = it }
            }
    }

    /**
     * Resolved from Koin on first use, without locking, and reused for every later read.
     */
    private val getGoogleFitDataUseCase: GetGoogleFitDataUseCase by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<GetGoogleFitDataUseCase>() }

    /**
     * Maps a key to the raw data type read by getDiscreteData and passed as the input of the
     * aggregate request. Systolic and diastolic share one blood pressure type and are told apart
     * only by the field chosen in getUnit. An unknown key falls back to step count delta.
     */
    private fun getDataType(type: String) = when (type) {
        STEP_COUNT_CADENCE          -> DataType.TYPE_STEP_COUNT_CADENCE
        MOVE_MINUTES                -> DataType.TYPE_MOVE_MINUTES
        DISTANCE_DELTA              -> DataType.TYPE_DISTANCE_DELTA
        BASAL_METABOLIC_RATE        -> DataType.TYPE_BASAL_METABOLIC_RATE
        BODY_FAT_PERCENTAGE         -> DataType.TYPE_BODY_FAT_PERCENTAGE
        HEIGHT                      -> DataType.TYPE_HEIGHT
        WEIGHT                      -> DataType.TYPE_WEIGHT
        STEPS                       -> DataType.TYPE_STEP_COUNT_DELTA
        CALORIES_EXPENDED           -> DataType.TYPE_CALORIES_EXPENDED

        HEART_RATE                  -> DataType.TYPE_HEART_RATE_BPM

        BODY_TEMPERATURE            -> HealthDataTypes.TYPE_BODY_TEMPERATURE
        BLOOD_PRESSURE_SYSTOLIC     -> HealthDataTypes.TYPE_BLOOD_PRESSURE
        BLOOD_PRESSURE_DIASTOLIC    -> HealthDataTypes.TYPE_BLOOD_PRESSURE
        BLOOD_OXYGEN                -> HealthDataTypes.TYPE_OXYGEN_SATURATION
        BLOOD_GLUCOSE               -> HealthDataTypes.TYPE_BLOOD_GLUCOSE
        else                        -> DataType.TYPE_STEP_COUNT_DELTA
    }

    /**
     * Gives the aggregate output type whose datasets getContinuousData reads from each bucket.
     * Keys without an AGGREGATE_ variant, such as HEIGHT or HEART_RATE, reuse their raw type.
     * BASAL_METABOLIC_RATE maps to a summary type whose points hold average, max and min rather
     * than calories.
     */
    private fun getDataTypeAggregate(type: String) = when (type) {
        STEP_COUNT_CADENCE -> DataType.TYPE_STEP_COUNT_CADENCE
        MOVE_MINUTES       -> DataType.AGGREGATE_MOVE_MINUTES
        DISTANCE_DELTA     -> DataType.AGGREGATE_DISTANCE_DELTA
        BASAL_METABOLIC_RATE -> DataType.AGGREGATE_BASAL_METABOLIC_RATE_SUMMARY
        BODY_FAT_PERCENTAGE  -> DataType.TYPE_BODY_FAT_PERCENTAGE
        HEIGHT               -> DataType.TYPE_HEIGHT
        WEIGHT               -> DataType.TYPE_WEIGHT

        STEPS                -> DataType.AGGREGATE_STEP_COUNT_DELTA
        CALORIES_EXPENDED    -> DataType.AGGREGATE_CALORIES_EXPENDED

        HEART_RATE           -> DataType.TYPE_HEART_RATE_BPM

        BODY_TEMPERATURE         -> HealthDataTypes.TYPE_BODY_TEMPERATURE
        BLOOD_PRESSURE_SYSTOLIC  -> HealthDataTypes.TYPE_BLOOD_PRESSURE
        BLOOD_PRESSURE_DIASTOLIC -> HealthDataTypes.TYPE_BLOOD_PRESSURE
        BLOOD_OXYGEN             -> HealthDataTypes.TYPE_OXYGEN_SATURATION
        BLOOD_GLUCOSE            -> HealthDataTypes.TYPE_BLOOD_GLUCOSE
        else                     -> DataType.TYPE_STEP_COUNT_DELTA
    }

    /**
     * Picks the field read from each data point; its name becomes FitItem's unit name. An unknown
     * key falls back to FIELD_PERCENTAGE.
     */
    private fun getUnit(type: String) = when (type) {
        STEP_COUNT_CADENCE          -> Field.FIELD_RPM
        MOVE_MINUTES                -> Field.FIELD_DURATION
        DISTANCE_DELTA              -> Field.FIELD_DISTANCE
        BASAL_METABOLIC_RATE        -> Field.FIELD_CALORIES
        BODY_FAT_PERCENTAGE         -> Field.FIELD_PERCENTAGE
        HEIGHT                      -> Field.FIELD_HEIGHT
        WEIGHT                      -> Field.FIELD_WEIGHT
        STEPS                       -> Field.FIELD_STEPS
        CALORIES_EXPENDED           -> Field.FIELD_CALORIES
        HEART_RATE                  -> Field.FIELD_BPM

        BODY_TEMPERATURE            -> HealthFields.FIELD_BODY_TEMPERATURE
        BLOOD_PRESSURE_SYSTOLIC     -> HealthFields.FIELD_BLOOD_PRESSURE_SYSTOLIC
        BLOOD_PRESSURE_DIASTOLIC    -> HealthFields.FIELD_BLOOD_PRESSURE_DIASTOLIC
        BLOOD_OXYGEN                -> HealthFields.FIELD_OXYGEN_SATURATION
        BLOOD_GLUCOSE               -> HealthFields.FIELD_BLOOD_GLUCOSE_LEVEL
        else                        -> Field.FIELD_PERCENTAGE
    }

    /**
     * A new GoogleHealthAccount is built on each call. Unknown keys return false, so both read
     * methods return null before the fallback branches of the other mappings can be used.
     */
    private fun hasGrantedPermissionFor(type: String): Boolean {

        val account = GoogleHealthAccount(application)
        return when (type) {
            STEP_COUNT_CADENCE          -> account.hasGrantedPermissionForStepCountCadence()
            MOVE_MINUTES                -> account.hasGrantedPermissionForMoveMinutes()
            DISTANCE_DELTA              -> account.hasGrantedPermissionForDistanceDelta()
            BASAL_METABOLIC_RATE        -> account.hasGrantedPermissionForBasalMetabolicRate()
            BODY_FAT_PERCENTAGE         -> account.hasGrantedPermissionForBodyFatPercentage()
            HEIGHT                      -> account.hasGrantedPermissionForHeight()
            WEIGHT                      -> account.hasGrantedPermissionForWeight()
            STEPS                       -> account.hasGrantedPermissionForStepsCountDelta()
            CALORIES_EXPENDED           -> account.hasGrantedPermissionForCaloriesExpended()
            HEART_RATE                  -> account.hasGrantedPermissionForHeartRateBeatsPerMinute()
            BODY_TEMPERATURE            -> account.hasGrantedPermissionForBodyTemperature()
            BLOOD_PRESSURE_SYSTOLIC     -> account.hasGrantedPermissionForBloodPressure()
            BLOOD_PRESSURE_DIASTOLIC    -> account.hasGrantedPermissionForBloodPressure()
            BLOOD_OXYGEN                -> account.hasGrantedPermissionForOxygenSaturation()
            BLOOD_GLUCOSE               -> account.hasGrantedPermissionForBloodGlucose()
            else                        -> false
        }
    }

    // Reads the field as float, falling back to int and then to string
    private fun getDataValue(dataPoint: DataPoint,unit: Field): Any =
        try { dataPoint.getValue(unit).asFloat()  } catch (e: Exception)
        { try { dataPoint.getValue(unit).asInt()  } catch (e: Exception)
        { try { dataPoint.getValue(unit).asString()  } catch (e: Exception)
        { Log.e(TAG, "$e") } } }

    /**
     * Reads every raw point recorded from the last sync up to now, with no rounding of the start
     * time. Each point becomes a FitItem holding the parsed value, the point's start time in
     * seconds, and the field name.
     */
    fun getDiscreteData(fitnessOptions: FitnessOptions, type:String): List<FitItem>? {

        return try {

            if (!hasGrantedPermissionFor(type)) {
                Log.i(TAG, "User has not granted permission for $type")
                return null
            }

            val dataType = getDataType(type)
            val unit = getUnit(type)

            val account = GoogleSignIn.getAccountForExtension(application.applicationContext, fitnessOptions)
            // The stored config supplies lastSync in epoch seconds.
            val config = getGoogleFitDataUseCase.execute(Unit)
            val endTime = getCurrentTime()
            // If lastSync is 0, the window starts at the fixed start day; otherwise it starts
            // exactly at the last sync second.
            val startTime = if(config.lastSync == NONE_LAST_SYNC_TIME) getFirstTimeAppInitTimeStamp() else config.lastSync
            val history : HistoryClient = Fitness.getHistoryClient(application.applicationContext, account)
            val readRequest = DataReadRequest.Builder()
                .read(dataType)
                .setTimeRange(startTime, endTime, TimeUnit.SECONDS)
                .build()
            // Tasks.await blocks the calling thread until the read finishes. It throws when called
            // on the main thread or when the task fails, and either case ends in the catch below.
            val readDataResult: DataReadResponse = Tasks.await(history.readData(readRequest))


            // The response holds a dataset for the requested raw type.
            val dataset: DataSet = readDataResult.getDataSet(dataType)

            if (!dataset.isEmpty && dataset.dataPoints.isNotEmpty()) {
                val fit : MutableList<FitItem> = mutableListOf<FitItem>()
                dataset.dataPoints.forEach { point ->
                    val value = getDataValue(point,unit)
                    val date = point.getStartTime(TimeUnit.SECONDS)
                    val unitName = unit.name
                    fit.add(FitItem( type,  value,  date, unitName ))
                }
                // Items keep the order of the dataset's points.
                fit

            } else {
                null
            }
        }  catch (e: Exception) {
            // Any failure is logged at info level, and the caller gets null, the same result as
            // having no data.
            Log.i(TAG,"Exception: ${e.message}")
            null
        }
    }

    /**
     * Reads day-sized aggregates from the start of the last sync's day up to now. Each day's value
     * is stamped at that day's last second, or at the current time when the day is today.
     */
    fun getContinuousData(fitnessOptions: FitnessOptions, type: String): List<FitItem>? {

        return try {

            if (!hasGrantedPermissionFor(type)) {
                Log.i(TAG, "User has not granted permission for $type")
                return null
            }


            val dataTypeAggregate = getDataTypeAggregate(type)

            val dataType = getDataType(type)

            val unit = getUnit(type)

            val config = getGoogleFitDataUseCase.execute(Unit)
            val endTime = getCurrentTime()
            // Snapping to midnight makes the first bucket cover the whole day. For example, a
            // lastSync at 15:30:10 becomes 00:00:00 on that day, so the day is re-aggregated in
            // full.
            val startTime = if(config.lastSync == NONE_LAST_SYNC_TIME) getFirstTimeAppInitTimeStamp() else getSpecificHourOfDay(config.lastSync,false)
            val account = GoogleSignIn.getAccountForExtension(application.applicationContext, fitnessOptions)
            val history : HistoryClient =
                Fitness.getHistoryClient(application.applicationContext, account)
            // One bucket per day, counted from startTime. Because startTime is midnight, each
            // bucket lines up with a local calendar day, except for the last one, which ends now.
            val readRequest =
                DataReadRequest.Builder()
                    .aggregate(dataType,dataTypeAggregate)
                    .bucketByTime(1, TimeUnit.DAYS)
                    .setTimeRange(startTime, endTime, TimeUnit.SECONDS)
                    .build()
            val readDataResult: DataReadResponse = Tasks.await(history.readData(readRequest))
            val buckets: List<Bucket> = readDataResult.buckets

            // Only a response with no buckets gives null; buckets without any points yield an
            // empty list instead.
            if (buckets.isEmpty()) return null

            val fit : MutableList<FitItem> = mutableListOf<FitItem>()

            for (item in buckets)  {

                // Buckets hold their datasets under the aggregate (output) type; buckets without
                // one are skipped. A summary aggregate has average/max/min instead of the raw field.
                item.getDataSet(dataTypeAggregate)?.dataPoints?.forEach { point ->
                    val value = getDataValue(point, if (unit in dataTypeAggregate.fields) unit else Field.FIELD_AVERAGE)
                    // The point's start time only selects its day; the map step below replaces it.
                    val date = point.getStartTime(TimeUnit.SECONDS)
                    val unitName = unit.name
                    fit.add(FitItem( type,  value,  date, unitName ))
                }

            }

            // Past days are stamped at their last second, today at the current time
            fit.map {
                // For example, a bucket point starting at 00:00:00 yesterday becomes yesterday
                // 23:59:59, and today's becomes now, so every day has a single stable timestamp.
                // The mapped list is the value of the try expression.
                if(!DateUtils.isToday(it.date.toMilliseconds())) it.copy(date = getSpecificHourOfDay(it.date,true))
                else it.copy(date = getCurrentTime())
            }



        }  catch (e: Exception) {
            Log.i(TAG,"Exception: ${e.message}")
            null
        }
    }

    /**
     * Takes and returns epoch seconds, moving the time to 00:00:00 or 23:59:59 of the same local
     * day according to lastHourOfDay. The default calendar's time zone decides which day that is.
     */
    private fun getSpecificHourOfDay(time: Long, lastHourOfDay: Boolean): Long {

        val cal = GregorianCalendar.getInstance();
        cal.setTimeInMillis(time.toMilliseconds());
        val year = cal.get(Calendar.YEAR);
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)
        // This set call leaves the MILLISECOND field as it was in the input time.
        cal.set(year , month, day  ,if(lastHourOfDay) LAST_HOUR_OF_DAY else FIRST_HOUR_MINUTE_AND_SECOND_OF_DAY
            , if(lastHourOfDay) LAST_MINUTE_AND_SECOND_OF_DAY else FIRST_HOUR_MINUTE_AND_SECOND_OF_DAY
            , if(lastHourOfDay) LAST_MINUTE_AND_SECOND_OF_DAY else FIRST_HOUR_MINUTE_AND_SECOND_OF_DAY)

        return cal.timeInMillis.toSeconds()
    }

    /**
     * Returns the wall clock in epoch seconds; the calendar adds nothing beyond the conversion.
     */
    private fun getCurrentTime(): Long {
        val cal = GregorianCalendar.getInstance()
        cal.timeInMillis = Date().time
        return cal.timeInMillis.toSeconds()
    }

    /** Returns a timestamp represented as the number of seconds since epoch.
     */
    private fun getFirstTimeAppInitTimeStamp(): Long {
        // Fixed start date used when nothing has been synced yet
        val cal = GregorianCalendar.getInstance()
        // Time-of-day fields not set here keep the current values.
        cal.set(2018,Calendar.JANUARY,1);
        // Only the hour and minute are zeroed. A call at 14:27:45 therefore returns 00:00:45 on
        // the fixed start day.
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)

        // This value is used as the window start by both read methods whenever lastSync equals
        // NONE_LAST_SYNC_TIME.
        return cal.timeInMillis.toSeconds()

    }

}
