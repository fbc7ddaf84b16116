package unnamed

import com.facebook.internal.instrument.InstrumentData

object InstrumentTypeSwitchMap {
  @JvmField
  val `$SwitchMap$com$facebook$internal$instrument$InstrumentData$Type` =
    IntArray(InstrumentData.Type.values().size)

  @JvmField
  val `$SwitchMap$com$facebook$internal$instrument$InstrumentData$Type$`: IntArray

  init {
    val type = InstrumentData.Type.Analysis
    `$SwitchMap$com$facebook$internal$instrument$InstrumentData$Type`[type.ordinal] = 1
    val type1 = InstrumentData.Type.CrashReport
    `$SwitchMap$com$facebook$internal$instrument$InstrumentData$Type`[type1.ordinal] = 2
    val type2 = InstrumentData.Type.CrashShield
    `$SwitchMap$com$facebook$internal$instrument$InstrumentData$Type`[type2.ordinal] = 3
    val type3 = InstrumentData.Type.ThreadCheck
    `$SwitchMap$com$facebook$internal$instrument$InstrumentData$Type`[type3.ordinal] = 4
    `$SwitchMap$com$facebook$internal$instrument$InstrumentData$Type$` =
      IntArray(InstrumentData.Type.values().size)
    `$SwitchMap$com$facebook$internal$instrument$InstrumentData$Type$`[type.ordinal] = 1
    `$SwitchMap$com$facebook$internal$instrument$InstrumentData$Type$`[type1.ordinal] = 2
    `$SwitchMap$com$facebook$internal$instrument$InstrumentData$Type$`[type2.ordinal] = 3
    `$SwitchMap$com$facebook$internal$instrument$InstrumentData$Type$`[type3.ordinal] = 4
  }
}
