/*
 * Checks which Fit history samples GoogleFit returns for a data type. The result depends on the
 * granted scopes and on the last-sync time stored in shared preferences. Each test writes that
 * time with lastSyncAt and seeds HistoryStore with record. It then calls getDiscreteData or
 * getContinuousData inside inBackground and compares values and dates. The tests pin three rules:
 * discrete types are read from the last sync on, continuous types from local midnight of the last
 * sync's day, and a day already over is dated at its last second.
 */
package com.quavarel.erecoletas.android.presentation.useGoogleAccount

import android.content.Context
import com.google.android.gms.fitness.HistoryStore
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.quavarel.erecoletas.android.AppRule
import com.quavarel.erecoletas.android.googleFit.FitnessOptionsDatabase
import com.quavarel.erecoletas.android.grantGoogleScopes
import com.quavarel.erecoletas.android.inBackground
import com.quavarel.erecoletas.android.presentation.login.GoogleFit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.TimeUnit

/** The time ranges that GoogleFit reads from the Fit history. */
@RunWith(RobolectricTestRunner::class)
class GoogleFitRulesTest {
    @get:Rule val app = AppRule()

    private val context = RuntimeEnvironment.getApplication()
    private val options = FitnessOptionsDatabase().all
    /**
     * A getter, so GoogleFit.getInstance is asked on every use rather than once when the test
     * object is built.
     */
    private val fit get() = GoogleFit.getInstance(context)

    /**
     * Stores the last sync in epoch seconds under the file and key the reads use; commit writes
     * synchronously, so the value is in place before the next read.
     */
    private fun lastSyncAt(seconds: Long) {
        context.getSharedPreferences("PRIVATE_SHARED_PREFS", Context.MODE_PRIVATE).edit().putLong("LAST_SYNC_KEY", seconds).commit()
    }

    /**
     * Start and end are the same second, so each sample is a single instant.
     */
    private fun record(type: DataType, seconds: Long, field: Field, value: Number) =
        HistoryStore.insert(type, seconds, seconds, TimeUnit.SECONDS, field to value)

    @Test
    fun nothingIsReadWithoutPermission() {
        // A minute-old weight exists but no scope has been granted, so the read must give null,
        // not an empty list.
        record(DataType.TYPE_WEIGHT, Instant.now().epochSecond - 60, Field.FIELD_WEIGHT, 70)
        assertNull(inBackground { fit.getDiscreteData(options, GoogleFit.WEIGHT) })
    }

    @Test
    fun discreteReadsResumeAtTheLastSyncAndContinuousOnesAtTheStartOfItsDay() {
        grantGoogleScopes(context, options.impliedScopes)
        // One hour back. dayStart is local midnight of that day, so the continuous window can
        // begin hours before lastSync: a 10:00 last sync gives a window from 00:00.
        val lastSync = Instant.now().epochSecond - 3600
        val zone = ZoneId.systemDefault()
        val lastSyncDay = Instant.ofEpochSecond(lastSync).atZone(zone).toLocalDate()
        val dayStart = lastSyncDay.atStartOfDay(zone).toEpochSecond()
        lastSyncAt(lastSync)

        // Weight 70 lies a minute before the sync and must be skipped; 71 lies a minute after it
        // and is the only one read. Steps at dayStart − 60 belong to the previous day and are
        // dropped, while those at dayStart + 60 are kept even if they come before lastSync.
        record(DataType.TYPE_WEIGHT, lastSync - 60, Field.FIELD_WEIGHT, 70)
        record(DataType.TYPE_WEIGHT, lastSync + 60, Field.FIELD_WEIGHT, 71)
        record(DataType.TYPE_STEP_COUNT_DELTA, dayStart - 60, Field.FIELD_STEPS, 500)
        record(DataType.TYPE_STEP_COUNT_DELTA, dayStart + 60, Field.FIELD_STEPS, 800)

        val weights = inBackground { fit.getDiscreteData(options, GoogleFit.WEIGHT) }!!
        // Discrete values come back as floats, dated at the sample's own second.
        assertEquals(listOf(71f to lastSync + 60), weights.map { it.value to it.date })
        val steps = inBackground { fit.getContinuousData(options, GoogleFit.STEPS) }!!
        assertEquals(listOf(800), steps.map { it.value })
    }

    @Test
    fun continuousReadsOfCadenceAndBasalRateGiveTheDaysValues() {
        grantGoogleScopes(context, options.impliedScopes)
        val now = Instant.now().epochSecond
        // The last sync and both samples share the same second, so they lie inside the window of
        // the current day.
        lastSyncAt(now - 1)
        record(DataType.TYPE_STEP_COUNT_CADENCE, now - 1, Field.FIELD_RPM, 90)
        record(DataType.TYPE_BASAL_METABOLIC_RATE, now - 1, Field.FIELD_CALORIES, 1500)

        assertEquals(listOf(90f), inBackground { fit.getContinuousData(options, GoogleFit.STEP_COUNT_CADENCE) }!!.map { it.value })
        assertEquals(listOf(1500f), inBackground { fit.getContinuousData(options, GoogleFit.BASAL_METABOLIC_RATE) }!!.map { it.value })
    }

    @Test
    fun pastDaysAreStampedAtTheirLastSecond() {
        grantGoogleScopes(context, options.impliedScopes)
        val zone = ZoneId.systemDefault()
        val threeDaysAgo = Instant.now().atZone(zone).toLocalDate().minusDays(3)
        // Noon three days back is both the last sync and the sample time, so that whole day is
        // already over.
        val noon = threeDaysAgo.atTime(12, 0).atZone(zone).toEpochSecond()
        lastSyncAt(noon)
        record(DataType.TYPE_STEP_COUNT_DELTA, noon, Field.FIELD_STEPS, 1000)

        val steps = inBackground { fit.getContinuousData(options, GoogleFit.STEPS) }!!
        // A finished day's total carries 23:59:59 of that day as its date, not the sample's noon.
        assertEquals(listOf(1000 to threeDaysAgo.atTime(23, 59, 59).atZone(zone).toEpochSecond()),
            steps.map { it.value to it.date })
    }
}
