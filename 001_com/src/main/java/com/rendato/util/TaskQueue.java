package com.rendato.util;

import java.util.Arrays;

/**
 * The tasks of a TimerEx, ordered by nextExecutionTime in a binary heap: getMin is the task due
 * first. The TimerEx and its TimerThread use the queue itself as their lock and wait/notify
 * monitor.
 */
class TaskQueue
{
	private TimerTaskEx [] heap = new TimerTaskEx [ 16 ] ;
	private int size = 0 ;

	int size()
	{
		return size ;
	}

	boolean isEmpty()
	{
		return size == 0 ;
	}

	void add( TimerTaskEx task )
	{
		if ( size == heap.length )
		{
			heap = Arrays.copyOf( heap, heap.length * 2 ) ;
		}
		heap[ size ] = task ;
		siftUp( size++ ) ;
	}

	TimerTaskEx getMin()
	{
		return heap[ 0 ] ;
	}

	TimerTaskEx get( int i )
	{
		return heap[ i ] ;
	}

	void removeMin()
	{
		heap[ 0 ] = heap[ --size ] ;
		heap[ size ] = null ;
		siftDown( 0 ) ;
	}

	/** Sets the first task's next execution time and restores the heap order. */
	void rescheduleMin( long newTime )
	{
		heap[ 0 ].nextExecutionTime = newTime ;
		siftDown( 0 ) ;
	}

	void clear()
	{
		Arrays.fill( heap, 0, size, null ) ;
		size = 0 ;
	}

	private void siftUp( int k )
	{
		while ( k > 0 )
		{
			int parent = ( k - 1 ) / 2 ;
			if ( heap[ parent ].nextExecutionTime <= heap[ k ].nextExecutionTime )
			{
				break ;
			}
			swap( parent, k ) ;
			k = parent ;
		}
	}

	private void siftDown( int k )
	{
		while ( true )
		{
			int child = 2 * k + 1 ;
			if ( child >= size )
			{
				break ;
			}
			if ( child + 1 < size && heap[ child + 1 ].nextExecutionTime < heap[ child ].nextExecutionTime )
			{
				child++ ;
			}
			if ( heap[ k ].nextExecutionTime <= heap[ child ].nextExecutionTime )
			{
				break ;
			}
			swap( k, child ) ;
			k = child ;
		}
	}

	private void swap( int i, int j )
	{
		TimerTaskEx t = heap[ i ] ;
		heap[ i ] = heap[ j ] ;
		heap[ j ] = t ;
	}
}
