package analysis

// One analysis of an upload (type, media, parameters), as MediaUploader names it.
typealias Analysis = app.analysis2.MediaRequest
