package com.zalbevan.android.app.sportsnews.webservice.request;

import com.zalbevan.android.app.sportsnews.service.ZenNewsGrabberService;
import com.zalbevan.android.app.sportsnews.webservice.response.ISmashResponse;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * The news web service.
 */
public interface SportsMashNewsService {

    /** All current articles of a team. */
    @GET(ZenNewsGrabberService.SPORTS_MASH_SERVICE_GET_NEWS_ARTICLES)
    ISmashResponse getNewsArticles(@Query("league_id") int leagueId, @Query("team_id") int teamId);

    /** Only the articles of a team that came in after fromTs, the last poll's next poll timestamp. */
    @GET(ZenNewsGrabberService.SPORTS_MASH_SERVICE_GET_NEWS_ARTICLES)
    ISmashResponse getNewsArticles(@Query("league_id") int leagueId, @Query("team_id") int teamId,
                                   @Query("from_ts") String fromTs);
}
