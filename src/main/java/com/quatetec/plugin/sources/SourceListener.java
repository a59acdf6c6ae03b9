/*
 * Callback for loading sources for a web id: it receives either the response with primary and
 * backup source lists and paging numbers, or the error.
 */
package com.quatetec.plugin.sources;

import api.Common;
import api.live.Stream;

import java.util.List;

public interface SourceListener {
    void onSourcesLoaded(String webId, Common.Respone respone, List<Stream.Source> sources, List<Stream.Source> backupSources,  int page, int pages);
    void onError(String webId, Throwable thr);
}
