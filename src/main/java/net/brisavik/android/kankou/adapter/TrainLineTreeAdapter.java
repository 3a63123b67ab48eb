package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.database.Cursor;

import net.brisavik.android.kankou.dao.MainTrainStationDao;
import net.brisavik.android.kankou.dao.TrainLineDao;

/**
 * The destination's station tree: the MainTrainAreas cursor (_id, code, name, region name; main
 * train areas first) as groups. Under a main train area its main stations (_id, code, name,
 * train_station_kana_name, x, y); under a prefecture its train lines (_id, code, name,
 * prefecture_code).
 */
public class TrainLineTreeAdapter extends CodeTreeAdapter {

    private final MainTrainStationDao mMainTrainStationDao;
    private final TrainLineDao mTrainLineDao;

    public TrainLineTreeAdapter(Context context, int openIcon, int closedIcon) {
        super(context, openIcon, closedIcon);
        mMainTrainStationDao = new MainTrainStationDao(context);
        mTrainLineDao = new TrainLineDao(context);
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        String code = groupCursor.getString(1);
        Cursor stations = mMainTrainStationDao.queryByMainTrainAreaCode(code);
        if (stations != null && stations.getCount() > 0) {
            return stations;
        }
        if (stations != null) {
            stations.close();
        }
        return mTrainLineDao.queryByPrefectureCode(code);
    }
}
