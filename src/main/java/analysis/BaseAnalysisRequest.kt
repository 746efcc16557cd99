package analysis

/** What an AnalysisRunner reports to while it runs. */
abstract class BaseAnalysisRequest : AnalysisListener
