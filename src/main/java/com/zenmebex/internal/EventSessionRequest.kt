package com.zenmebex.internal

/** Body of `POST api/event_sessions`. No file of this commit builds one or names its fields. */
class EventSessionRequest
