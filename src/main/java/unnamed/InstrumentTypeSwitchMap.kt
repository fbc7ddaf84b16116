package unnamed

import com.facebook.internal.instrument.InstrumentData

object InstrumentTypeSwitchMap {
  @JvmField
  val `$SwitchMap$com$facebook$internal$instrument$InstrumentData$Type` =
    IntArray(InstrumentData.Type.values().size)

  @JvmField
  val `$SwitchMap$com$facebook$internal$instrument$InstrumentData$Type$`: IntArray

  init {
    val analysis = InstrumentData.Type.Analysis
    `$SwitchMap$com$facebook$internal$instrument$InstrumentData$Type`[analysis.ordinal] = 1
    val crashReport = InstrumentData.Type.CrashReport
    `$SwitchMap$com$facebook$internal$instrument$InstrumentData$Type`[crashReport.ordinal] = 2
    val crashShield = InstrumentData.Type.CrashShield
    `$SwitchMap$com$facebook$internal$instrument$InstrumentData$Type`[crashShield.ordinal] = 3
    val threadCheck = InstrumentData.Type.ThreadCheck
    `$SwitchMap$com$facebook$internal$instrument$InstrumentData$Type`[threadCheck.ordinal] = 4
    `$SwitchMap$com$facebook$internal$instrument$InstrumentData$Type$` =
      IntArray(InstrumentData.Type.values().size)
    `$SwitchMap$com$facebook$internal$instrument$InstrumentData$Type$`[analysis.ordinal] = 1
    `$SwitchMap$com$facebook$internal$instrument$InstrumentData$Type$`[crashReport.ordinal] = 2
    `$SwitchMap$com$facebook$internal$instrument$InstrumentData$Type$`[crashShield.ordinal] = 3
    `$SwitchMap$com$facebook$internal$instrument$InstrumentData$Type$`[threadCheck.ordinal] = 4
  }
}
